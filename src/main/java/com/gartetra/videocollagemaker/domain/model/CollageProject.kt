/*
 * Immutable settings of one collage: layout and cells are required, while the border, background,
 * music, duration, resolution and size settings all have defaults.
 */
package com.gartetra.videocollagemaker.domain.model

import android.net.Uri

data class CollageProject(
    val layout: Layout,
    val cells: List<CellState>,
    val outputAspectRatio: AspectRatio = AspectRatio.SQUARE,
    val borderWidthDp: Float = 4f,
    val borderColor: Long = 0xFF000000,
    val cornerRadiusDp: Float = 0f,
    val backgroundColorHex: Long = 0xFF000000,
    val backgroundUri: Uri? = null,
    val musicUri: Uri? = null,
    val musicStartMs: Long = 0L,
    val musicVolume: Float = 1f,
    val musicFadeIn: Boolean = true,
    val musicFadeOut: Boolean = true,
    val durationSyncMode: DurationSyncMode = DurationSyncMode.SHORTEST,
    val outputResolution: OutputResolution = OutputResolution.HD_720,
    val targetSizeMb: Int? = null
) {
    /**
     * True only when every cell has a uri; an empty cells list also counts as ready.
     */
    val isReadyToExport: Boolean get() = cells.all { it.uri != null }
}
