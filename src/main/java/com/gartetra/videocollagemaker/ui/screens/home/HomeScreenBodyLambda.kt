/*
 * Renders the home screen body as a column: a header, a fixed label, then a two-column lazy grid
 * with one card per entry in Layouts.all. The class holds a single callback and is called like a
 * function with the scaffold's inner padding. Every card gets that same callback, so a tap reports
 * whatever String LayoutGridItem passes to it.
 */
package com.gartetra.videocollagemaker.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartetra.videocollagemaker.domain.model.Layouts

/**
 * Home screen body: hero header, section label and a 2-column grid of layouts.
 */

class HomeScreenBodyLambda(private val onNewCollage: (String) -> Unit) {

    /**
     * Because invoke is an operator, an instance can be called directly as body(innerPadding), for
     * example as a Scaffold content lambda.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // The column takes innerPadding on every side, and the grid also adds the bottom inset to
        // its own bottom content padding, so a 48dp inset gives 16 + 48 = 64dp there.
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // HeroHeader takes no arguments, so it uses neither the callback nor the padding.
            HeroHeader()

            Text(
                "CHOOSE A LAYOUT",
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )

            // Scrollable content with layout cards in a 2-column grid
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = 4.dp,
                    end = 16.dp,
                    bottom = 16.dp + innerPadding.calculateBottomPadding()
                ),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Keying by id keeps each card's identity across recompositions. The ids in
                // Layouts.all must be unique, because a lazy grid throws on duplicate keys.
                items(
                    Layouts.all,
                    key = { it.id }
                ) { layout ->
                    LayoutGridItem(
                        layout = layout,
                        onClick = onNewCollage
                    )
                }
            }
        }
    }
}
