/*
 * Lists the export sizes, each with a display label and short-side pixel count.
 */
package com.gartetra.videocollagemaker.domain.model

enum class OutputResolution(val label: String, val shortSidePx: Int) {
    SD_480("480p", 480),
    HD_720("720p", 720),
    FHD_1080("1080p", 1080),
}
