/*
 * Renders the export screen as one of three views picked from the current ExportResult: a progress
 * view while exporting, a failure card, or a scrollable settings form for every other result. The
 * form reads the project state to decide which chip in each section is highlighted, and it sends
 * every tap to the view model. A chip's highlight therefore changes only after the view model
 * updates the project state and the screen recomposes. Starting an export and dismissing a failure
 * also go through the view model, which then changes exportResult and so switches the view shown
 * here.
 */
package com.gartetra.videocollagemaker.ui.screens.export

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartetra.videocollagemaker.domain.model.AspectRatio
import com.gartetra.videocollagemaker.domain.model.CollageProject
import com.gartetra.videocollagemaker.domain.model.DurationSyncMode
import com.gartetra.videocollagemaker.domain.model.OutputResolution
import com.gartetra.videocollagemaker.domain.model.TargetFileSize
import com.gartetra.videocollagemaker.ui.components.GlassCard
import com.gartetra.videocollagemaker.ui.components.GradientButton
import com.gartetra.videocollagemaker.ui.components.GradientChip
import com.gartetra.videocollagemaker.ui.components.SectionHeader
import com.gartetra.videocollagemaker.ui.editor.CollageViewModel
import com.gartetra.videocollagemaker.ui.editor.ExportResult
import com.gartetra.videocollagemaker.ui.theme.DangerRed
import com.gartetra.videocollagemaker.ui.theme.TextSecondary

/**
 * The opt-in is required because FlowRow, used for three of the option sections, belongs to the
 * experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExportScreenContent(
    innerPadding: PaddingValues,
    exportResult: State<ExportResult>,
    collageVm: CollageViewModel,
    project: State<CollageProject>
) {
    // Reading exportResult.value here subscribes the whole screen to export state changes. Any
    // result other than InProgress or Failure falls through to the settings form.
    when (val result = exportResult.value) {
        is ExportResult.InProgress -> {
            // Only the percentage from the InProgress state is passed on. The settings form is not
            // composed during an export, so its options cannot be changed mid-export.
            ExportProgressView(result.progressPercent)
        }

        is ExportResult.Failure -> {
            // innerPadding is applied before the 32dp margin, so the card first clears the insets
            // supplied by the caller and then gets its own spacing.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                GlassCard(modifier = Modifier.fillMaxWidth()) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "Export failed",
                            color = DangerRed,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The failure message is shown exactly as the Failure state carries it,
                        // below a fixed heading.
                        Text(
                            text = result.message,
                            color = TextSecondary,
                            fontSize = 13.sp
                        )
                        // Done sets the result back to Idle. Once the view model moves exportResult
                        // away from Failure, the when above shows the settings form again.
                        GradientButton(
                            text = "Done",
                            onClick = { collageVm.setExportResult(ExportResult.Idle) }
                        )
                    }
                }
            }
        }

        else -> {
            // innerPadding sits outside verticalScroll, so the scroll viewport stays within the
            // insets. The later padding sits inside the scroll, so it moves with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
                horizontalAlignment = Alignment.Start
            ) {
                SectionHeader("Output Resolution")
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // One chip is drawn per enum entry, in declaration order. A chip is
                    // highlighted when it equals the project's current tier.
                    OutputResolution.entries.forEach { tier ->
                        GradientChip(
                            label = tier.label,
                            selected = project.value.outputResolution == tier,
                            onClick = { collageVm.updateOutputResolution(tier) }
                        )
                    }
                }

                SectionHeader("Aspect Ratio")
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // This follows the same pattern as the resolution chips: the highlight comes
                    // from the project's outputAspectRatio, and the change goes through
                    // updateAspectRatio.
                    AspectRatio.entries.forEach { ratio ->
                        GradientChip(
                            label = ratio.label,
                            selected = project.value.outputAspectRatio == ratio,
                            onClick = { collageVm.updateAspectRatio(ratio) }
                        )
                    }
                }

                SectionHeader("Duration Sync")
                // Unlike the other sections, the sync modes sit in a Column with full-width chips,
                // so each mode gets its own row.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    DurationSyncMode.entries.forEach { mode ->
                        GradientChip(
                            label = mode.label,
                            selected = project.value.durationSyncMode == mode,
                            onClick = { collageVm.updateDurationSync(mode) },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }

                SectionHeader("Target File Size")
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The selection is compared against the project's targetSizeMb, and
                    // taps go to updateTargetSize.
                    TargetFileSize.entries.forEach { size ->
                        GradientChip(
                            label = size.label,
                            selected = project.value.targetSizeMb == size.sizeMb,
                            onClick = { collageVm.updateTargetSize(size.sizeMb) }
                        )
                    }
                }

                Spacer(Modifier.height(4.dp))

                // isReadyToExport is read twice from the same project value, so the label and the
                // enabled flag always agree. When the project is not ready, the button shows a
                // prompt instead and is passed enabled = false.
                GradientButton(
                    text = if (project.value.isReadyToExport) "Start Export" else "Add videos to all cells first",
                    onClick = { collageVm.startExport() },
                    enabled = project.value.isReadyToExport,
                    modifier = Modifier.fillMaxWidth()
                )

                // The trailing spacer leaves room below the button when the form is scrolled to
                // its end.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
