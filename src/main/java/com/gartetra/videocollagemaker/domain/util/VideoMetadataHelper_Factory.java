/*
 * Builds VideoMetadataHelper instances for the graph, taking the Context from the provider
 * supplied at construction.
 */
package com.gartetra.videocollagemaker.domain.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoMetadataHelper_Factory implements Factory<VideoMetadataHelper> {
  private final Provider<Context> contextProvider;

  public VideoMetadataHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VideoMetadataHelper get() {
    // Each call asks the provider for a Context and returns a new helper; create() and
    // newInstance() let callers either wrap a provider or pass a Context directly.
    return newInstance(contextProvider.get());
  }

  public static VideoMetadataHelper_Factory create(Provider<Context> contextProvider) {
    return new VideoMetadataHelper_Factory(contextProvider);
  }

  public static VideoMetadataHelper newInstance(Context context) {
    return new VideoMetadataHelper(context);
  }
}
