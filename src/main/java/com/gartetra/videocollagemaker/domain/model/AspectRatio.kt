/*
 * Lists the collage frame shapes, each with a display label and its width-to-height ratio.
 */
package com.gartetra.videocollagemaker.domain.model

enum class AspectRatio(val label: String, val value: Float) {
    SQUARE("1:1", 1f / 1f),
    PORTRAIT_4_5("4:5", 4f / 5f),
    PORTRAIT_9_16("9:16", 9f / 16f),
    LANDSCAPE_16_9("16:9", 16f / 9f),
    LANDSCAPE_4_3("4:3", 4f / 3f)
}
