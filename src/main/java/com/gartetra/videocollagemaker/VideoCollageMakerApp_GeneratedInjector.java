/*
 * Lets the root component inject dependencies into the VideoCollageMakerApp instance.
 */
package com.gartetra.videocollagemaker;

public interface VideoCollageMakerApp_GeneratedInjector {
  void injectVideoCollageMakerApp(VideoCollageMakerApp videoCollageMakerApp);
}
