/*
 * Describes a collage template: its identifying fields and each clip cell's fractional rectangle.
 */
package com.gartetra.videocollagemaker.domain.model

import androidx.compose.ui.geometry.Rect

data class Layout(
    val id: String,
    val name: String,
    val cellCount: Int,
    /** Each Rect holds fractional coords: left, top, right, bottom (0..1) */
    val cells: List<Rect>,
    val aspectRatio: Float = 1f
)
