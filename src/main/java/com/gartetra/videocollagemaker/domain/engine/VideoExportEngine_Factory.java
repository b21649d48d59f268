/*
 * Builds VideoExportEngine instances for the graph, taking the Context from the provider supplied
 * at construction.
 */
package com.gartetra.videocollagemaker.domain.engine;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoExportEngine_Factory implements Factory<VideoExportEngine> {
  private final Provider<Context> contextProvider;

  public VideoExportEngine_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VideoExportEngine get() {
    // Resolves the Context again on every call and constructs a fresh engine, so nothing is cached
    // here.
    return newInstance(contextProvider.get());
  }

  public static VideoExportEngine_Factory create(Provider<Context> contextProvider) {
    return new VideoExportEngine_Factory(contextProvider);
  }

  public static VideoExportEngine newInstance(Context context) {
    return new VideoExportEngine(context);
  }
}
