/*
 * Hosts the app's single Compose entry point: onCreate switches the window to edge-to-edge, then
 * sets content that wraps NavGraph in VideoCollageMakerTheme and a full-screen Surface painted
 * with the theme background.
 */
package com.gartetra.videocollagemaker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.gartetra.videocollagemaker.ui.navigation.NavGraph
import com.gartetra.videocollagemaker.ui.theme.VideoCollageMakerTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Lets Hilt inject into this activity; it relies on the application class being annotated with
 * HiltAndroidApp.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            VideoCollageMakerTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    NavGraph()
                }
            }
        }
    }
}
