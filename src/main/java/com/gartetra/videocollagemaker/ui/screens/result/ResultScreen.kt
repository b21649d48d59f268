/*
 * Shows the saved collage's thumbnail with a share action, which offers the video to other apps
 * through the system chooser, and a done action that goes back home.
 */
package com.gartetra.videocollagemaker.ui.screens.result

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gartetra.videocollagemaker.R
import com.gartetra.videocollagemaker.ui.components.AppTopBar
import com.gartetra.videocollagemaker.ui.components.GlassCard
import com.gartetra.videocollagemaker.ui.components.GradientButton

@Composable
fun ResultScreen(outputUri: Uri, onHomeClick: () -> Unit) {
    // The context is read here during composition because the share button's click lambda runs
    // outside composition, where LocalContext cannot be read.
    val context = LocalContext.current
    Scaffold(topBar = { AppTopBar(stringResource(R.string.app_name)) }) { innerPadding ->
        Column(
            Modifier.fillMaxSize().padding(innerPadding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            GlassCard(Modifier.fillMaxWidth()) {
                // Coil loads the image from the saved URI, and ContentScale.Fit keeps all of it
                // visible inside the square, leaving bands when its ratio differs from 1:1.
                AsyncImage(
                    model = outputUri,
                    contentDescription = "Saved collage",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f)
                )
            }
            // Share hands the same URI that the thumbnail shows to shareVideo, using the context
            // captured above.
            GradientButton(
                text = stringResource(R.string.share),
                onClick = { shareVideo(context, outputUri) },
                modifier = Modifier.fillMaxWidth()
            )
            GradientButton(
                text = stringResource(R.string.done),
                onClick = onHomeClick,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Builds a single-item send intent whose stream is the collage URI, typed as MP4 video, and shows
 * it through a chooser so the user picks the target app each time.
 */
private fun shareVideo(context: Context, uri: Uri) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "video/mp4"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets whichever app receives the intent open the URI without holding its
        // own permission for it.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // The chooser title reuses the share button's string.
    context.startActivity(Intent.createChooser(send, context.getString(R.string.share)))
}
