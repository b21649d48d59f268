/*
 * Returns a Scaffold content lambda that wires the editor's shared state to its three areas: the
 * canvas and tool panel read the project, the selected cell and the active tool, and the tool bar
 * is the only writer of the active tool. Canvas gestures go straight to CollageViewModel methods
 * and are not handled here. The lambda reads the State objects passed in, not captured values, so
 * each recomposition sees the current project, selection and tool.
 */
package com.gartetra.videocollagemaker.ui.screens.editor

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartetra.videocollagemaker.domain.model.CollageProject
import com.gartetra.videocollagemaker.ui.editor.CollageViewModel

// lambda passed as `content` to Scaffold in `EditorScreen`: collage canvas area fills
// remaining space, followed by an animated per-tool panel and the tool bar.
@Composable
internal fun rememberEditorScreenContent(
    collageVm: CollageViewModel,
    selectedCellIndexState: State<Int>,
    launchReplace: (Int) -> Unit,
    projectState: State<CollageProject>,
    activeToolState: MutableState<EditorTool?>,
) = @Composable { innerPadding: PaddingValues ->
    val project by projectState
    // Reading through delegates inside the lambda, not before it is built, keeps these values
    // current on every recomposition rather than frozen at creation.
    val selectedCellIndex by selectedCellIndexState
    // A var delegate on the caller's MutableState, so writes from the tool bar update state the
    // caller owns and also drive the panel visibility below.
    var activeTool by activeToolState
    Column(
        Modifier
            .fillMaxSize()
            .padding(innerPadding),
        verticalArrangement = Arrangement.Top,
    ) {
        // uses weight(1f), so it has to be a direct ColumnScope child — keep out of any helper composable
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Selection, zoom and pan use the cell index the canvas reports, but crop carries only
            // edges and is applied to selectedCellIndex from this composition, so a crop always
            // targets whichever cell is currently selected.
            CollageCanvas(
                project = project,
                selectedCellIndex = selectedCellIndex,
                activeTool = activeTool,
                onSelectCell = { index -> collageVm.selectCell(index) },
                onCellZoomChange = { index, zoom -> collageVm.setCellZoom(index, zoom) },
                onCellPanChange = { index, panX, panY -> collageVm.setCellPan(index, panX, panY) },
                onCellCropChange = { left, top, right, bottom ->
                    collageVm.setCellCrop(selectedCellIndex, left, top, right, bottom)
                },
                onLaunchReplace = launchReplace,
            )
        }

        // An offset of `it`, the panel's full height, makes it enter from below its resting place
        // and leave downward. For example, a 200 px panel starts 200 px lower.
        AnimatedVisibility(
            visible = activeTool != null,
            enter = slideInVertically(initialOffsetY = { it }),
            exit = slideOutVertically(targetOffsetY = { it }),
        ) {
            // The panel stays composed while its exit animation runs, and by then activeTool is
            // already null, so it receives null while sliding out.
            EditorToolPanel(
                activeTool = activeTool,
                collageVm = collageVm,
                project = project,
                selectedCellIndex = selectedCellIndex,
            )
        }

        // selecting the already active tool closes its panel
        EditorToolBar(
            activeTool = activeTool,
            onSelectTool = { tool -> activeTool = if (activeTool == tool) null else tool },
        )
    }
}
