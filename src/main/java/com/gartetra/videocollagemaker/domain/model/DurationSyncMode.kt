/*
 * Choices for syncing clip durations, each carrying a display label.
 */
package com.gartetra.videocollagemaker.domain.model

enum class DurationSyncMode(val label: String) {
    SHORTEST("Trim to shortest"),
    LONGEST("Loop to longest"),
    FIXED_SECONDS("Fixed duration")
}
