package com.gartetra.videocollagemaker.ui.screens.editor

/** Identifies a corner handle of the crop rectangle. */
private enum class CropHandle { TL, TR, BL, BR }
