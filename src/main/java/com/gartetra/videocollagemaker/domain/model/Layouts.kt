/*
 * Holds the fixed catalogue of collage templates and looks one up by its id. Each entry lists
 * fractional cells that tile the unit square edge to edge. Each entry's cellCount matches the size
 * of its cells list, though nothing checks this. Lookups scan the list in order.
 */
package com.gartetra.videocollagemaker.domain.model

import androidx.compose.ui.geometry.Rect

/**
 * A singleton, so the list is built once on first access and shared by all callers.
 */
object Layouts {
    /**
     * Neighbouring cells reuse the same boundary value, such as 0.333f, so edges meet with no gap
     * or overlap. For thirds, the middle cell is 0.667 − 0.333 = 0.334 wide while the outer ones
     * are 0.333. Grid cells run row by row from the top left, while Big Right lists its two small
     * left cells before the large one. For a 1080-pixel square, Rect(0.5f, 0f, 1f, 0.5f) spans x
     * 540 to 1080 and y 0 to 540. No entry sets aspectRatio, so all keep the default 1f.
     */
    val all = listOf(
        // ── 2 to 4 clips ──────────────────────────────────────────────────
        Layout(
            id = "split_2h", name = "Side by Side", cellCount = 2,
            cells = listOf(
                Rect(0f, 0f, 0.5f, 1f),
                Rect(0.5f, 0f, 1f, 1f)
            )
        ),
        Layout(
            id = "split_2v", name = "Top & Bottom", cellCount = 2,
            cells = listOf(
                Rect(0f, 0f, 1f, 0.5f),
                Rect(0f, 0.5f, 1f, 1f)
            )
        ),
        Layout(
            id = "grid_4", name = "2×2 Grid", cellCount = 4,
            cells = listOf(
                Rect(0f, 0f, 0.5f, 0.5f),
                Rect(0.5f, 0f, 1f, 0.5f),
                Rect(0f, 0.5f, 0.5f, 1f),
                Rect(0.5f, 0.5f, 1f, 1f)
            )
        ),
        Layout(
            id = "split_3h", name = "3 Columns", cellCount = 3,
            cells = listOf(
                Rect(0f, 0f, 0.333f, 1f),
                Rect(0.333f, 0f, 0.667f, 1f),
                Rect(0.667f, 0f, 1f, 1f)
            )
        ),
        Layout(
            id = "big_left", name = "Big Left", cellCount = 3,
            cells = listOf(
                Rect(0f, 0f, 0.6f, 1f),
                Rect(0.6f, 0f, 1f, 0.5f),
                Rect(0.6f, 0.5f, 1f, 1f)
            )
        ),
        Layout(
            id = "big_top", name = "Big Top", cellCount = 3,
            cells = listOf(
                Rect(0f, 0f, 1f, 0.6f),
                Rect(0f, 0.6f, 0.5f, 1f),
                Rect(0.5f, 0.6f, 1f, 1f)
            )
        ),
        Layout(
            id = "split_3v", name = "3 Rows", cellCount = 3,
            cells = listOf(
                Rect(0f, 0f, 1f, 0.333f),
                Rect(0f, 0.333f, 1f, 0.667f),
                Rect(0f, 0.667f, 1f, 1f)
            )
        ),
        Layout(
            id = "big_right", name = "Big Right", cellCount = 3,
            cells = listOf(
                Rect(0f, 0f, 0.4f, 0.5f),
                Rect(0f, 0.5f, 0.4f, 1f),
                Rect(0.4f, 0f, 1f, 1f)
            )
        ),
        Layout(
            id = "one_top_three", name = "Feature Top", cellCount = 4,
            cells = listOf(
                Rect(0f, 0f, 1f, 0.55f),
                Rect(0f, 0.55f, 0.333f, 1f),
                Rect(0.333f, 0.55f, 0.667f, 1f),
                Rect(0.667f, 0.55f, 1f, 1f)
            )
        ),
        Layout(
            id = "strip_4", name = "4 Columns", cellCount = 4,
            cells = listOf(
                Rect(0f, 0f, 0.25f, 1f),
                Rect(0.25f, 0f, 0.5f, 1f),
                Rect(0.5f, 0f, 0.75f, 1f),
                Rect(0.75f, 0f, 1f, 1f)
            )
        ),
        // ── 6-clip ────────────────────────────────────────────────────────
        Layout(
            id = "grid_6", name = "2×3 Grid", cellCount = 6,
            cells = listOf(
                Rect(0f, 0f, 0.333f, 0.5f),
                Rect(0.333f, 0f, 0.667f, 0.5f),
                Rect(0.667f, 0f, 1f, 0.5f),
                Rect(0f, 0.5f, 0.333f, 1f),
                Rect(0.333f, 0.5f, 0.667f, 1f),
                Rect(0.667f, 0.5f, 1f, 1f)
            )
        ),
        // ── 9-clip ────────────────────────────────────────────────────────
        Layout(
            id = "grid_9", name = "3×3 Grid", cellCount = 9,
            cells = listOf(
                Rect(0f, 0f, 0.333f, 0.333f),
                Rect(0.333f, 0f, 0.667f, 0.333f),
                Rect(0.667f, 0f, 1f, 0.333f),
                Rect(0f, 0.333f, 0.333f, 0.667f),
                Rect(0.333f, 0.333f, 0.667f, 0.667f),
                Rect(0.667f, 0.333f, 1f, 0.667f),
                Rect(0f, 0.667f, 0.333f, 1f),
                Rect(0.333f, 0.667f, 0.667f, 1f),
                Rect(0.667f, 0.667f, 1f, 1f)
            )
        )
    )

    /**
     * Returns the first layout whose id equals the argument. An unknown id makes first throw
     * NoSuchElementException, so pass only ids taken from this list.
     */
    fun findById(id: String) = all.first { it.id == id }
}
