/*
 * Shows the picked video URIs held in a caller-owned MutableState: a centred card saying nothing
 * is selected when the list is empty, otherwise a three-column grid. Callers invoke an instance
 * like a composable function, passing the scaffold's inner padding.
 */
package com.gartetra.videocollagemaker.ui.screens.picker

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gartetra.videocollagemaker.ui.components.GlassCard
import com.gartetra.videocollagemaker.ui.theme.brandViolet

internal class PickerScreenInnerContent(private val pickedUris: MutableState<List<Uri>>) {
    @Composable
    operator fun invoke(
        innerPadding: PaddingValues,
    ) {
        // Reading the state during composition makes the whole body recompose when the list
        // switches between empty and non-empty.
        val uris = pickedUris.value
        if (uris.isEmpty()) {
            // The two paddings add up, so the card sits 40dp inside the area left by the inner
            // padding.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(40.dp),
                contentAlignment = Alignment.Center,
            ) {
                GlassCard(
                    modifier = Modifier.fillMaxWidth(),
                    content = {
                        Text(text = "No videos selected")
                    },
                )
            }
        } else {
            // Only the vertical insets come from innerPadding: a top inset of 64dp gives 72dp of
            // top content padding, while the sides stay at a fixed 14dp.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(
                    start = 14.dp,
                    top = innerPadding.calculateTopPadding() + 8.dp,
                    end = 14.dp,
                    bottom = innerPadding.calculateBottomPadding() + 8.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The list is read inside the grid content so the grid follows state changes.
                itemsIndexed(
                    items = pickedUris.value,
                    key = { _, uri -> uri.toString() },
                ) { i, uri ->
                    // The video's first frame, badged with the number of the cell it will fill.
                    Box(Modifier.aspectRatio(1f).clip(RoundedCornerShape(12.dp))) {
                        AsyncImage(
                            model = uri,
                            contentDescription = "Video ${i + 1}",
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        Text(
                            text = "${i + 1}",
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(6.dp)
                                .background(brandViolet, RoundedCornerShape(50))
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                            color = Color.White,
                        )
                    }
                }
            }
        }
    }

}
