/*
 * Shows a draggable crop rectangle over content and reports its edges as fractions from 0 to 1 of
 * the overlay's width and height. A drag that starts near a corner picks that corner as the active
 * handle. Each move then shifts that corner's two edges, keeps them inside the overlay and at
 * least a minimum extent apart, and passes all four values to the caller. The canvas reads the
 * same crop state to draw a dimmed surround, a border, a thirds grid and corner marks.
 */
package com.gartetra.videocollagemaker.ui.screens.editor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * Parameters are fractions of the overlay size; onCropChange receives left, top, right, bottom in
 * that order on every drag move.
 */
@Composable
fun CropOverlay(
    cropLeft: Float, cropTop: Float, cropRight: Float, cropBottom: Float,
    onCropChange: (Float, Float, Float, Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on the four incoming values, so new values from the caller replace the local
    // rectangle, while drags update it locally between those changes.
    var crop by remember(cropLeft, cropTop, cropRight, cropBottom) {
        mutableStateOf(CropRectF(cropLeft, cropTop, cropRight, cropBottom))
    }
    // The gesture block below starts once and keeps the first rectangle, so each drag starts from
    // the caller's latest values, read through this; a reset between drags then holds.
    val latestCrop by rememberUpdatedState(CropRectF(cropLeft, cropTop, cropRight, cropBottom))
    // Set when a drag starts and cleared when it ends or is cancelled, so only the drag that
    // picked a corner can move it.
    var activeHandle by remember { mutableStateOf<CropHandle?>(null) }

    Canvas(
        modifier = modifier
            .pointerInput(Unit) {
                detectDragGestures(
                    onDragStart = { pos ->
                        crop = latestCrop
                        // Pick the corner handle closest to the touch point, if within the hit zone
                        val w = size.width.toFloat(); val h = size.height.toFloat()
                        val hitZone = 32.dp.toPx()
                        val cl = crop.left * w; val ct = crop.top * h
                        val cr = crop.right * w; val cb = crop.bottom * h
                        activeHandle = when {
                            // Corners are tested in the order TL, TR, BL, BR, so when a touch
                            // falls within the zone of two corners of a small rectangle, the first
                            // one listed wins.
                            abs(pos.x - cl) < hitZone && abs(pos.y - ct) < hitZone -> CropHandle.TL
                            abs(pos.x - cr) < hitZone && abs(pos.y - ct) < hitZone -> CropHandle.TR
                            abs(pos.x - cl) < hitZone && abs(pos.y - cb) < hitZone -> CropHandle.BL
                            abs(pos.x - cr) < hitZone && abs(pos.y - cb) < hitZone -> CropHandle.BR
                            else -> null
                        }
                    },
                    onDragEnd = { activeHandle = null },
                    onDragCancel = { activeHandle = null },
                    onDrag = { change, drag ->
                        change.consume()
                        // Drag delta as a fraction of the overlay size
                        val dx = drag.x / size.width; val dy = drag.y / size.height
                        // Smallest allowed crop extent, as a fraction
                        val min = 0.15f
                        crop = when (activeHandle) {
                            // Each moved edge is clamped so it stays within the overlay and at
                            // least min away from the opposite edge; for example, with right 0.5,
                            // left 0.3 and dx 0.1, left becomes 0.4, which is capped to 0.35.
                            CropHandle.TL -> crop.copy(
                                left = (crop.left + dx).coerceIn(0f, crop.right - min),
                                top = (crop.top + dy).coerceIn(0f, crop.bottom - min)
                            )
                            CropHandle.TR -> crop.copy(
                                top = (crop.top + dy).coerceIn(0f, crop.bottom - min),
                                right = (crop.right + dx).coerceIn(crop.left + min, 1f)
                            )
                            CropHandle.BL -> crop.copy(
                                left = (crop.left + dx).coerceIn(0f, crop.right - min),
                                bottom = (crop.bottom + dy).coerceIn(crop.top + min, 1f)
                            )
                            CropHandle.BR -> crop.copy(
                                right = (crop.right + dx).coerceIn(crop.left + min, 1f),
                                bottom = (crop.bottom + dy).coerceIn(crop.top + min, 1f)
                            )
                            // A drag that started away from every corner leaves the rectangle
                            // unchanged, but onCropChange is still called with the current values.
                            null -> crop
                        }
                        onCropChange(crop.left, crop.top, crop.right, crop.bottom)
                    }
                )
            }
    ) {
        // Converts the fractional edges to pixels for the current canvas size.
        val cl = crop.left * size.width; val ct = crop.top * size.height
        val cr = crop.right * size.width; val cb = crop.bottom * size.height
        val mask = Color.Black.copy(0.55f)

        // Dim everything outside the crop rectangle
        drawRect(mask, Offset(0f, 0f), Size(size.width, ct))
        // The top and bottom bands span the full width, and the side bands cover only the rows
        // between them, so no area is dimmed twice.
        drawRect(mask, Offset(0f, cb), Size(size.width, size.height - cb))
        drawRect(mask, Offset(0f, ct), Size(cl, cb - ct))
        drawRect(mask, Offset(cr, ct), Size(size.width - cr, cb - ct))

        // Draws the crop outline as a 1.5dp stroke.
        drawRect(Color.White, Offset(cl, ct), Size(cr - cl, cb - ct), style = Stroke(1.5.dp.toPx()))

        // Rule-of-thirds grid
        val gc = Color.White.copy(0.25f); val sw = 0.5.dp.toPx()
        // The grid spacing is a third of the crop's width and height, so the lines stay inside the
        // rectangle as it changes size.
        val dw = (cr - cl) / 3f; val dh = (cb - ct) / 3f
        drawLine(gc, Offset(cl + dw, ct), Offset(cl + dw, cb), strokeWidth = sw)
        drawLine(gc, Offset(cl + dw * 2, ct), Offset(cl + dw * 2, cb), strokeWidth = sw)
        drawLine(gc, Offset(cl, ct + dh), Offset(cr, ct + dh), strokeWidth = sw)
        drawLine(gc, Offset(cl, ct + dh * 2), Offset(cr, ct + dh * 2), strokeWidth = sw)

        // Corner handles
        val hLen = 16.dp.toPx(); val hw = 3.dp.toPx(); val hc = Color.White
        // Each corner gets two strokes hLen long that run inward along its two edges, forming an L
        // shape.
        drawLine(hc, Offset(cl, ct), Offset(cl + hLen, ct), strokeWidth = hw)
        drawLine(hc, Offset(cl, ct), Offset(cl, ct + hLen), strokeWidth = hw)
        drawLine(hc, Offset(cr, ct), Offset(cr - hLen, ct), strokeWidth = hw)
        drawLine(hc, Offset(cr, ct), Offset(cr, ct + hLen), strokeWidth = hw)
        drawLine(hc, Offset(cl, cb), Offset(cl + hLen, cb), strokeWidth = hw)
        drawLine(hc, Offset(cl, cb), Offset(cl, cb - hLen), strokeWidth = hw)
        drawLine(hc, Offset(cr, cb), Offset(cr - hLen, cb), strokeWidth = hw)
        drawLine(hc, Offset(cr, cb), Offset(cr, cb - hLen), strokeWidth = hw)
    }
}
