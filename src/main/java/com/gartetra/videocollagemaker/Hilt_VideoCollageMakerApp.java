/*
 * Stands in for the base class that Hilt's Gradle plugin generates for VideoCollageMakerApp: it
 * holds the singleton component, which Dagger builds from VideoCollageMakerApp_HiltComponents, and
 * injects the application once, before its own onCreate runs.
 */
package com.gartetra.videocollagemaker;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_VideoCollageMakerApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerVideoCollageMakerApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_VideoCollageMakerApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((VideoCollageMakerApp_GeneratedInjector) generatedComponent())
          .injectVideoCollageMakerApp(UnsafeCasts.<VideoCollageMakerApp>unsafeCast(this));
    }
  }
}
