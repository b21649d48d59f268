/*
 * Lets the activity component inject dependencies into MainActivity instances.
 */
package com.gartetra.videocollagemaker;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
