package com.gartetra.videocollagemaker;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int launch_background = 2131099659;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int ic_launcher_background = 2131230808;

    public static int ic_launcher_foreground = 2131230809;
  }

  public static final class layout {
    private layout() {
    }

    public static int cell_player_view = 2131492864;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_round = 2131558401;
  }

  public static final class string {
    private string() {
    }

    public static int app_name = 2131689473;

    public static int by_gartetra = 2131689474;

    public static int cancel = 2131689482;

    public static int done = 2131689487;

    public static int export = 2131689541;

    public static int export_progress = 2131689542;

    public static int new_collage = 2131689603;

    public static int notification_channel_export = 2131689605;

    public static int notification_channel_export_desc = 2131689606;

    public static int pick_videos = 2131689607;

    public static int save_to_gallery = 2131689610;

    public static int settings = 2131689612;

    public static int share = 2131689613;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_VideoCollageMaker = 2131755055;
  }

  public static final class xml {
    private xml() {
    }

    public static int file_paths = 2131886080;
  }
}
