/*
 * Runs process-wide setup: onCreate registers the export notification channel once per launch, and
 * the class acts as Coil's ImageLoaderFactory, so every image request in the app goes through a
 * loader that can decode video frames.
 */
package com.gartetra.videocollagemaker

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.VideoFrameDecoder
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class VideoCollageMakerApp : Hilt_VideoCollageMakerApp(), ImageLoaderFactory {

    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
    }

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .components {
                // Lets Coil load a still frame from a video URI as a thumbnail.
                add(VideoFrameDecoder.Factory())
            }
            .crossfade(true)
            .build()

    private fun createNotificationChannels() {
        val manager = getSystemService(NotificationManager::class.java)
        val exportChannel = NotificationChannel(
            EXPORT_CHANNEL_ID,
            getString(R.string.notification_channel_export),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = getString(R.string.notification_channel_export_desc)
        }
        // Creating a channel whose ID already exists only updates its name and description, so
        // repeating this on every launch is harmless.
        manager.createNotificationChannel(exportChannel)
    }

    companion object {
        const val EXPORT_CHANNEL_ID = "export_channel"
    }
}
