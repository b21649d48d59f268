/*
 * The start screen: a top bar with the app's name and a settings action over the layout grid of
 * HomeScreenBodyLambda, plus the header and the layout card that the body draws.
 */
package com.gartetra.videocollagemaker.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartetra.videocollagemaker.R
import com.gartetra.videocollagemaker.domain.model.Layout
import com.gartetra.videocollagemaker.ui.components.AppTopBar
import com.gartetra.videocollagemaker.ui.components.GlassCard
import com.gartetra.videocollagemaker.ui.theme.TextSecondary
import com.gartetra.videocollagemaker.ui.theme.brandMagenta
import com.gartetra.videocollagemaker.ui.theme.brandViolet

@Composable
fun HomeScreen(
    onLayoutSelected: (String) -> Unit,
    onSettingsClick: () -> Unit
) {
    // The body is remembered with the callback as its key, so recompositions reuse one
    // HomeScreenBodyLambda until a different onLayoutSelected arrives, and a new callback builds a
    // new body around it.
    val body = remember(onLayoutSelected) { HomeScreenBodyLambda(onLayoutSelected) }
    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.app_name)) {
                // The settings button sits in the top bar's action slot, and its content
                // description gives the icon-only button a label that screen readers announce.
                IconButton(onClick = onSettingsClick) {
                    Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.settings))
                }
            }
        }
    ) { innerPadding -> body(innerPadding) }
}

/**
 * Stacks three lines with no state or input: the app's name as a bold headline, the maker line in
 * the secondary grey, and the magenta "new collage" title 12 dp lower.
 */
@Composable
fun HeroHeader() {
    Column(Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
        Text(
            stringResource(R.string.app_name),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        Text(stringResource(R.string.by_gartetra), color = TextSecondary)
        Text(
            stringResource(R.string.new_collage),
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.titleMedium,
            color = brandMagenta
        )
    }
}

/** A card that draws the layout's cells in a unit square; a tap reports the layout's id. */
@Composable
fun LayoutGridItem(layout: Layout, onClick: (String) -> Unit) {
    // The whole card is the tap target, and it reports the layout's id rather than its name, so
    // that id is what onLayoutSelected receives.
    GlassCard(Modifier.clickable { onClick(layout.id) }) {
        Column {
            // The unit aspect ratio makes the canvas square, so a cell's fractions from 0 to 1
            // scale by the same length in both directions.
            Canvas(Modifier.fillMaxWidth().aspectRatio(1f)) {
                // Each cell rectangle is shrunk by the gap on every side, so neighbours show two
                // gaps between them; with a 300 px canvas and a 6 px gap, a cell at left 0.5 and
                // width 0.5 starts at x = 150 + 6 = 156 and is 150 − 12 = 138 px wide.
                val gap = 3.dp.toPx()
                // One brush serves every cell; a linear gradient with no start or end spans the
                // whole drawing area, so the colour runs across the canvas rather than restarting
                // in each cell.
                val brush = Brush.linearGradient(listOf(brandViolet, brandMagenta))
                layout.cells.forEach { rect ->
                    drawRoundRect(
                        brush = brush,
                        topLeft = Offset(rect.left * size.width + gap, rect.top * size.height + gap),
                        size = Size(rect.width * size.width - 2 * gap, rect.height * size.height - 2 * gap),
                        cornerRadius = CornerRadius(gap * 2)
                    )
                }
            }
            // The layout's name is drawn below the square preview.
            Text(layout.name, modifier = Modifier.padding(top = 8.dp), fontWeight = FontWeight.SemiBold)
        }
    }
}
