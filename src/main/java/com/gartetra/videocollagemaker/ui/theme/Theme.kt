/*
 * Wraps content in the app's dark Material 3 colour scheme built from the brand colours.
 */
package com.gartetra.videocollagemaker.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The scheme is built once at top level and shared by every theme call; surfaceVariant reuses
 * Surface, so variant containers look like plain surfaces and only their grey text sets them
 * apart.
 */
private val colorScheme = darkColorScheme(
    primary = brandViolet,
    onPrimary = Color.White,
    secondary = brandMagenta,
    onSecondary = Color.White,
    error = DangerRed,
    background = Background,
    onBackground = Color.White,
    surface = Surface,
    onSurface = Color.White,
    surfaceVariant = Surface,
    onSurfaceVariant = TextSecondary
)

@Composable
fun VideoCollageMakerTheme(content: @Composable () -> Unit) {
    // Every caller gets this one dark scheme, since no light scheme or system-based choice is
    // offered.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
