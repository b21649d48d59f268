/*
 * The app's palette: the violet-to-magenta brand pair that gradients and swatches run through, a
 * red for failures and a muted grey for secondary text, all on a near-black background.
 */
package com.gartetra.videocollagemaker.ui.theme

import androidx.compose.ui.graphics.Color

val brandViolet = Color(0xFF8B5CF6)
val brandMagenta = Color(0xFFEC4899)
val DangerRed = Color(0xFFEF4444)
val TextSecondary = Color(0xFFB4B0C2)

internal val Background = Color(0xFF12101A)
internal val Surface = Color(0xFF1E1B29)
