/*
 * Lists the editor tools, each pairing a display label with a Material icon, so one enum drives
 * both the text and the image of a tool.
 */
package com.gartetra.videocollagemaker.ui.screens.editor

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PhotoFilter
import androidx.compose.material.icons.filled.Tune
import androidx.compose.ui.graphics.vector.ImageVector

// ── Tool definitions ──────────────────────────────────────────────────────────

enum class EditorTool(val label: String, val icon: ImageVector) {
    /**
     * Declaration order sets each tool's ordinal and the order returned by entries and values(),
     * so reordering these lines changes both.
     */
    LAYOUT("Layout", Icons.Default.GridView),
    TRIM("Trim", Icons.Default.Movie),
    CROP("Crop", Icons.Default.Crop),
    FILTER("Filter", Icons.Default.PhotoFilter),
    MUSIC("Music", Icons.Default.MusicNote),
    ADJUST("Adjust", Icons.Default.Tune),
    /**
     * The trailing comma is allowed in Kotlin enums, so a new tool can be appended without editing
     * this line.
     */
    RATIO("Ratio", Icons.Default.AspectRatio),
}
