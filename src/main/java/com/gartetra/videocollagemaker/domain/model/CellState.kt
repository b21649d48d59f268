/*
 * Holds one collage cell's video and its edit settings. The defaults describe an empty cell with
 * no trim end, a full-frame crop, no pan, zoom or rotation, and normal volume and speed.
 */
package com.gartetra.videocollagemaker.domain.model

import android.net.Uri

data class CellState(
    val index: Int,
    val uri: Uri? = null,
    val videoDurationMs: Long = 0L,
    val trimStartMs: Long = 0L,
    val trimEndMs: Long = Long.MAX_VALUE,
    val cropLeft: Float = 0f,
    val cropTop: Float = 0f,
    val cropRight: Float = 1f,
    val cropBottom: Float = 1f,
    val panX: Float = 0f,
    val panY: Float = 0f,
    val zoom: Float = 1f,
    val rotationDegrees: Float = 0f,
    val isMuted: Boolean = false,
    val volumeScale: Float = 1f,
    val speedMultiplier: Float = 1f,
    val filterPresetId: String? = null
)
