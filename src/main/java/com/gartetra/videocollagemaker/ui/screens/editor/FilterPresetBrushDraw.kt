/*
 * Produces a DrawScope lambda that paints a preview swatch for a filter preset, the brand gradient
 * with the preset's colour matrix applied as a colour filter.
 */
package com.gartetra.videocollagemaker.ui.screens.editor

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.drawscope.DrawScope

import com.gartetra.videocollagemaker.domain.model.FilterPreset
import com.gartetra.videocollagemaker.ui.theme.brandMagenta
import com.gartetra.videocollagemaker.ui.theme.brandViolet

// Preset swatch: brand gradient tinted by the preset's color matrix; "none" draws it unfiltered.
@Composable
internal fun rememberFilterPresetBrushDraw(preset: FilterPreset): DrawScope.() -> Unit {
    return {
        // The id is checked on every draw, and a new ColorFilter is built each time from the
        // preset's matrix values.
        val colorFilter = if (preset.id == "none") null else
            ColorFilter.colorMatrix(ColorMatrix(preset.toColorMatrixValues()))
        // With no size or offset given, the rect covers the whole draw area, and the gradient's
        // default endpoints run it diagonally from top-left to bottom-right.
        drawRect(
            brush = Brush.linearGradient(listOf(brandViolet, brandMagenta)),
            colorFilter = colorFilter,
        )
    }
}
