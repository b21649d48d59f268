package com.gartetra.videocollagemaker.ui.screens.editor

/** Crop rectangle given by its four edges. */
internal data class CropRectF(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
)
