package com.gartetra.videocollagemaker.ui.screens.editor

import androidx.compose.runtime.Composable

import com.gartetra.videocollagemaker.domain.model.FilterPreset

// the "none" preset clears the filter
@Composable
internal fun rememberFilterPresetSelectAction(preset: FilterPreset, onSelectFilter: (String?) -> Unit): () -> Unit =
    { onSelectFilter(if (preset.id == "none") null else preset.id) }
