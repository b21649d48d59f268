/*
 * Supplies the KeyModule marker value through one stateless shared factory.
 */
package com.gartetra.videocollagemaker.ui.editor;

import dagger.internal.Factory;

public final class CollageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CollageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CollageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating the single instance until create() first runs, and JVM class
   * initialization makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final CollageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CollageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
