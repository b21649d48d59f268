/*
 * The editor: a top bar with back and export actions over rememberEditorScreenContent. It collects
 * the view model's project and selected cell, owns the active tool, and replaces one cell's video
 * through the system photo picker.
 */
package com.gartetra.videocollagemaker.ui.screens.editor

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.gartetra.videocollagemaker.R
import com.gartetra.videocollagemaker.ui.components.AppTopBar
import com.gartetra.videocollagemaker.ui.editor.CollageViewModel

@Composable
fun EditorScreen(
    viewModel: CollageViewModel,
    onBackClick: () -> Unit,
    onExport: () -> Unit
) {
    val projectState = viewModel.project.collectAsState()
    val selectedCellIndexState = viewModel.selectedCellIndex.collectAsState()
    val activeToolState = remember { mutableStateOf<EditorTool?>(null) }

    // The cell whose video the picker below replaces.
    val replaceIndex = remember { mutableIntStateOf(0) }
    val replacePicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) viewModel.setCellUri(replaceIndex.intValue, uri)
    }
    val launchReplace: (Int) -> Unit = { index ->
        replaceIndex.intValue = index
        replacePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
    }

    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.app_name), onBackClick) {
                TextButton(onClick = onExport) { Text(stringResource(R.string.export)) }
            }
        },
        content = rememberEditorScreenContent(
            collageVm = viewModel,
            selectedCellIndexState = selectedCellIndexState,
            launchReplace = launchReplace,
            projectState = projectState,
            activeToolState = activeToolState,
        )
    )
}
