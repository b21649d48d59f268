/*
 * Assembles CollageViewModel from an export engine and a metadata helper, each fetched from its
 * own provider when get() runs, so the view model receives whatever scoping those providers apply.
 */
package com.gartetra.videocollagemaker.ui.editor;

import com.gartetra.videocollagemaker.domain.engine.VideoExportEngine;
import com.gartetra.videocollagemaker.domain.util.VideoMetadataHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CollageViewModel_Factory implements Factory<CollageViewModel> {
  /**
   * Providers are stored instead of instances so that creating the dependencies waits until get()
   * is called.
   */
  private final Provider<VideoExportEngine> exportEngineProvider;

  private final Provider<VideoMetadataHelper> metadataHelperProvider;

  public CollageViewModel_Factory(Provider<VideoExportEngine> exportEngineProvider,
      Provider<VideoMetadataHelper> metadataHelperProvider) {
    this.exportEngineProvider = exportEngineProvider;
    this.metadataHelperProvider = metadataHelperProvider;
  }

  @Override
  public CollageViewModel get() {
    // The engine is resolved before the helper, and newInstance passes them to the constructor in
    // that same order.
    return newInstance(exportEngineProvider.get(), metadataHelperProvider.get());
  }

  public static CollageViewModel_Factory create(
      Provider<VideoExportEngine> exportEngineProvider,
      Provider<VideoMetadataHelper> metadataHelperProvider) {
    return new CollageViewModel_Factory(exportEngineProvider, metadataHelperProvider);
  }

  public static CollageViewModel newInstance(VideoExportEngine exportEngine,
      VideoMetadataHelper metadataHelper) {
    return new CollageViewModel(exportEngine, metadataHelper);
  }
}
