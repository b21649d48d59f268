package com.gartetra.videocollagemaker.ui.screens.editor

/** Identifies a corner handle of the crop rectangle. */
internal enum class CropHandle { TL, TR, BL, BR }
