/*
 * Registers CollageViewModel with the Hilt view-model machinery through two class-keyed maps, each
 * installed in a different component.
 */
package com.gartetra.videocollagemaker.ui.editor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CollageViewModel_HiltModules {
  private CollageViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the injected view model to the ViewModel map that ViewModelC exposes, keyed by the
     * CollageViewModel class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CollageViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(CollageViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The constant true entry only marks the class as present in ActivityRetainedC's key map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CollageViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
