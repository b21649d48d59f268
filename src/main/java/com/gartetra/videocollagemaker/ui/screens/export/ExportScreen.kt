/*
 * The export screen: a top bar with back over ExportScreenContent. When an export succeeds it hands
 * the saved video's URI on once and sets the result back to Idle, so coming back shows the form.
 */
package com.gartetra.videocollagemaker.ui.screens.export

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.gartetra.videocollagemaker.R
import com.gartetra.videocollagemaker.ui.components.AppTopBar
import com.gartetra.videocollagemaker.ui.editor.CollageViewModel
import com.gartetra.videocollagemaker.ui.editor.ExportResult
import com.gartetra.videocollagemaker.ui.theme.brandViolet

@Composable
fun ExportScreen(
    viewModel: CollageViewModel,
    onBackClick: () -> Unit,
    onExportComplete: (Uri) -> Unit
) {
    val exportResult = viewModel.exportResult.collectAsState()
    val project = viewModel.project.collectAsState()
    val result = exportResult.value
    LaunchedEffect(result) {
        if (result is ExportResult.Success) {
            viewModel.setExportResult(ExportResult.Idle)
            onExportComplete(result.outputUri)
        }
    }
    Scaffold(topBar = { AppTopBar(stringResource(R.string.export), onBackClick) }) { innerPadding ->
        ExportScreenContent(innerPadding, exportResult, viewModel, project)
    }
}

/** Shows how far the export is, e.g. a 40% bar over "Exporting… 40%"; it offers no controls. */
@Composable
fun ExportProgressView(percent: Int) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LinearProgressIndicator(
            progress = { percent / 100f },
            modifier = Modifier.fillMaxWidth(),
            color = brandViolet
        )
        Text(stringResource(R.string.export_progress, percent))
    }
}
