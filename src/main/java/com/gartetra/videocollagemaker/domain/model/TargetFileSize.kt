/*
 * Lists the export size targets, each with a display label and its size in MB; NONE sets no target,
 * so the encoder keeps its default bitrate.
 */
package com.gartetra.videocollagemaker.domain.model

enum class TargetFileSize(val label: String, val sizeMb: Int?) {
    NONE("No limit", null),
    MB_10("10 MB", 10),
    MB_25("25 MB", 25),
    MB_50("50 MB", 50),
    MB_100("100 MB", 100)
}
