package com.gartetra.videocollagemaker;

/**
 * A class containing information about the dependency graph.
 */
public final class VideoCollageMakerApp_ComponentTreeDeps {
}
