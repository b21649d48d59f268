/*
 * Draws the project in its output aspect ratio on its background colour: each cell sits at its
 * layout rectangle with the project's border and corner radius and shows its video's thumbnail
 * with the cell's zoom, pan, rotation and filter. A tap selects a cell (and picks a video for an
 * empty one); pinch and drag zoom and pan it; the selected cell is outlined and offers a replace
 * action, and with the crop tool active it carries the CropOverlay.
 */
package com.gartetra.videocollagemaker.ui.screens.editor

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gartetra.videocollagemaker.domain.model.CellState
import com.gartetra.videocollagemaker.domain.model.CollageProject
import com.gartetra.videocollagemaker.domain.model.FilterPreset
import com.gartetra.videocollagemaker.ui.theme.TextSecondary
import com.gartetra.videocollagemaker.ui.theme.brandViolet

@Composable
fun CollageCanvas(
    project: CollageProject,
    selectedCellIndex: Int,
    activeTool: EditorTool?,
    onSelectCell: (Int) -> Unit,
    onCellZoomChange: (Int, Float) -> Unit,
    onCellPanChange: (Int, Float, Float) -> Unit,
    onCellCropChange: (Float, Float, Float, Float) -> Unit,
    onLaunchReplace: (Int) -> Unit,
) {
    BoxWithConstraints(
        Modifier
            .aspectRatio(project.outputAspectRatio.value)
            .background(Color(project.backgroundColorHex))
    ) {
        val shape = RoundedCornerShape(project.cornerRadiusDp.dp)
        project.layout.cells.forEachIndexed { index, rect ->
            val cell = project.cells.getOrNull(index) ?: return@forEachIndexed
            val selected = index == selectedCellIndex
            Box(
                Modifier
                    .offset(x = maxWidth * rect.left, y = maxHeight * rect.top)
                    .size(width = maxWidth * rect.width, height = maxHeight * rect.height)
                    // A border of 0 dp would still draw a hairline, so none is drawn then.
                    .then(
                        if (project.borderWidthDp > 0f) Modifier.border(project.borderWidthDp.dp, Color(project.borderColor), shape)
                        else Modifier
                    )
                    .padding(project.borderWidthDp.dp)
                    .clip(shape)
                    .then(if (selected) Modifier.border(2.dp, brandViolet, shape) else Modifier)
            ) {
                CollageCell(index, cell, onSelectCell, onCellZoomChange, onCellPanChange, onLaunchReplace)
                if (selected && cell.uri != null) {
                    IconButton(
                        onClick = { onLaunchReplace(index) },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(4.dp)
                            .size(32.dp)
                            .background(Color.Black.copy(alpha = 0.5f), CircleShape)
                    ) {
                        Icon(Icons.Default.SwapHoriz, contentDescription = "Replace video", tint = Color.White)
                    }
                }
                if (selected && activeTool == EditorTool.CROP) {
                    CropOverlay(
                        cell.cropLeft, cell.cropTop, cell.cropRight, cell.cropBottom,
                        onCropChange = onCellCropChange,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
        }
    }
}

/**
 * Pan is kept as a fraction of the cell's size, so a drag of half the cell's width adds 0.5 to
 * panX; the thumbnail moves by that fraction of its width.
 */
@Composable
private fun CollageCell(
    index: Int,
    cell: CellState,
    onSelectCell: (Int) -> Unit,
    onCellZoomChange: (Int, Float) -> Unit,
    onCellPanChange: (Int, Float, Float) -> Unit,
    onLaunchReplace: (Int) -> Unit,
) {
    // The gesture detectors outlive recompositions, so they read the cell through this state.
    val current by rememberUpdatedState(cell)
    Box(
        Modifier
            .fillMaxSize()
            .pointerInput(index) {
                detectTapGestures {
                    onSelectCell(index)
                    if (current.uri == null) onLaunchReplace(index)
                }
            }
            .pointerInput(index) {
                detectTransformGestures { _, pan, zoom, _ ->
                    // Pan first: a zoom back to 1 then clears it again.
                    onCellPanChange(
                        index,
                        current.panX + pan.x / size.width,
                        current.panY + pan.y / size.height
                    )
                    onCellZoomChange(index, current.zoom * zoom)
                }
            },
        contentAlignment = Alignment.Center
    ) {
        if (cell.uri == null) {
            Icon(Icons.Default.Add, contentDescription = "Add video ${index + 1}", tint = TextSecondary)
        } else {
            CellThumbnail(cell.uri, cell)
        }
    }
}

@Composable
private fun CellThumbnail(uri: Uri, cell: CellState) {
    val preset = FilterPreset.findById(cell.filterPresetId)
    AsyncImage(
        model = uri,
        contentDescription = "Video ${cell.index + 1}",
        contentScale = ContentScale.Crop,
        colorFilter = preset?.let { ColorFilter.colorMatrix(ColorMatrix(it.toColorMatrixValues())) },
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                scaleX = cell.zoom
                scaleY = cell.zoom
                translationX = cell.panX * size.width
                translationY = cell.panY * size.height
                rotationZ = cell.rotationDegrees
            }
    )
}
