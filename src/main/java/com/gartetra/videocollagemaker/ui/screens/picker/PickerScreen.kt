/*
 * Lets the user choose the collage's videos with the system photo picker, limited to videos and to
 * the layout's cell count, shows them through PickerScreenInnerContent, and hands the list on once
 * at least one video is picked.
 */
package com.gartetra.videocollagemaker.ui.screens.picker

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.gartetra.videocollagemaker.R
import com.gartetra.videocollagemaker.ui.components.AppTopBar
import com.gartetra.videocollagemaker.ui.components.GradientButton

@Composable
fun PickerScreen(
    requiredCount: Int,
    onVideosSelected: (List<Uri>) -> Unit,
    onBackClick: () -> Unit
) {
    val pickedUris = remember { mutableStateOf<List<Uri>>(emptyList()) }
    val content = remember(pickedUris) { PickerScreenInnerContent(pickedUris) }
    // A cancelled picker returns an empty list, which keeps the earlier choice.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(requiredCount)
    ) { uris -> if (uris.isNotEmpty()) pickedUris.value = uris }

    Scaffold(
        topBar = {
            AppTopBar(stringResource(R.string.pick_videos), onBackClick) {
                if (pickedUris.value.isNotEmpty()) {
                    TextButton(onClick = { onVideosSelected(pickedUris.value) }) {
                        Text(stringResource(R.string.done))
                    }
                }
            }
        },
        bottomBar = {
            GradientButton(
                text = stringResource(R.string.pick_videos),
                onClick = {
                    picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))
                },
                modifier = Modifier.navigationBarsPadding().padding(16.dp).fillMaxWidth()
            )
        }
    ) { innerPadding -> content(innerPadding) }
}
