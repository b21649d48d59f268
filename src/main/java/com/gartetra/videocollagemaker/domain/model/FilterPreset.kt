/*
 * Builds flat 20-value color matrices from named filter presets. toColorMatrixValues starts at the
 * identity and chains grayscale, contrast and channel scale steps through multiply. The preset
 * list is fixed, and findById maps an id to a preset or null.
 */
package com.gartetra.videocollagemaker.domain.model

data class FilterPreset(
    val id: String,
    val label: String,
    val redScale: Float = 1f,
    val greenScale: Float = 1f,
    val blueScale: Float = 1f,
    val contrast: Float = 0f,
    val grayscale: Boolean = false
) {
    /**
     * Only the channel scales count here; contrast and grayscale are checked separately.
     */
    val hasColorAdjustment: Boolean
        get() = redScale != 1f || greenScale != 1f || blueScale != 1f

    fun toColorMatrixValues(): FloatArray {
        var m = IDENTITY

        // Apply order: grayscale → contrast → rgb scale
        if (grayscale) {
            // The new matrix is the left operand, so each step acts on what the earlier steps
            // produced.
            m = multiply(GRAYSCALE, m)
        }
        if (contrast != 0f) {
            m = multiply(contrastMatrix(contrast), m)
        }
        if (hasColorAdjustment) {
            m = multiply(rgbMatrix(redScale, greenScale, blueScale), m)
        }
        return m
    }

    companion object {

        val all: List<FilterPreset> = listOf(
            FilterPreset("none", "Original", 1f, 1f, 1f, 0f, false),
            FilterPreset("vivid", "Vivid", 1.25f, 1.10f, 0.85f, 0.12f, false),
            FilterPreset("cool", "Cool", 0.80f, 0.95f, 1.30f, 0f, false),
            FilterPreset("warm", "Warm", 1.35f, 1.10f, 0.75f, 0f, false),
            FilterPreset("fade", "Fade", 0.92f, 0.90f, 0.86f, -0.18f, false),
            FilterPreset("drama", "Drama", 1.15f, 0.88f, 0.75f, 0.28f, false),
            FilterPreset("aqua", "Aqua", 0.65f, 1.15f, 1.35f, 0f, false),
            FilterPreset("gold", "Gold", 1.30f, 1.05f, 0.60f, 0f, false),
            FilterPreset("noir", "Noir", 1f, 1f, 1f, 0.18f, true),
            FilterPreset("sepia", "Sepia", 1.32f, 1.10f, 0.78f, 0f, true),
            FilterPreset("silver", "Silver", 0.92f, 1f, 1.18f, 0f, true),
            FilterPreset("punch", "Punch", 1.08f, 1.04f, 1f, 0.38f, false)
        )

        /**
         * Both null and the "none" id give null, so Original means no filter; an unknown id also
         * gives null.
         */
        fun findById(id: String?): FilterPreset? =
            if (id == null || id == "none") null else all.firstOrNull { it.id == id }

        private val IDENTITY = floatArrayOf(
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )

        private val GRAYSCALE = floatArrayOf(
            0.2126f, 0.7152f, 0.0722f, 0f, 0f,
            0.2126f, 0.7152f, 0.0722f, 0f, 0f,
            0.2126f, 0.7152f, 0.0722f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )

        private fun rgbMatrix(r: Float, g: Float, b: Float): FloatArray = floatArrayOf(
            r, 0f, 0f, 0f, 0f,
            0f, g, 0f, 0f, 0f,
            0f, 0f, b, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )

        private fun contrastMatrix(contrast: Float): FloatArray {
            // Contrast around mid-gray; offset is on the 0..255 scale
            val factor = (contrast + 1f) / (1.0001f - contrast)
            val t = (0.5f - factor * 0.5f) * 255f
            return floatArrayOf(
                factor, 0f, 0f, 0f, t,
                0f, factor, 0f, 0f, t,
                0f, 0f, factor, 0f, t,
                0f, 0f, 0f, 1f, 0f
            )
        }

        /**
         * Standard 4x5 color matrix multiplication.
         * Each matrix is flat row-major: row0 [0..4], row1 [5..9], etc.
         */
        private fun multiply(a: FloatArray, b: FloatArray): FloatArray {
            // Each 4x5 matrix acts as a 5x5 whose hidden last row is 0,0,0,0,1, so out applies b
            // first and then a.
            val out = FloatArray(20)
            for (row in 0 until 4) {
                for (col in 0 until 5) {
                    var sum = 0f
                    for (k in 0 until 4) {
                        sum += a[row * 5 + k] * b[k * 5 + col]
                    }
                    // Translation column (col == 4) also gets contributions
                    if (col == 4) sum += a[row * 5 + 4]
                    // In the offset column, b's offsets pass through a's color part and a's own
                    // offset is then added, since the hidden row contributes 1 times it.
                    out[row * 5 + col] = sum
                }
            }
            return out
        }
    }
}
