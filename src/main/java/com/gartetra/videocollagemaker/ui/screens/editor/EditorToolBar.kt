/*
 * The editor's tool bar: one button per EditorTool, drawn by ToolBarButton, with the
 * active tool in the brand violet and the others grey.
 */
package com.gartetra.videocollagemaker.ui.screens.editor

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.gartetra.videocollagemaker.ui.components.ToolBarButton
import com.gartetra.videocollagemaker.ui.theme.TextSecondary
import com.gartetra.videocollagemaker.ui.theme.brandViolet

@Composable
fun EditorToolBar(
    activeTool: EditorTool?,
    onSelectTool: (EditorTool) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        EditorTool.entries.forEachIndexed { index, tool ->
            val color = if (tool == activeTool) brandViolet else TextSecondary
            val button = ToolBarButton(
                vector = tool.icon,
                label = tool.label,
                onClick = { onSelectTool(tool) },
                modifier = Modifier.weight(1f),
                color = color.toArgb().toLong() and 0xFFFFFFFFL,
                size = 24,
                index = index,
            )
            button(currentComposer, 0)
        }
    }
}
