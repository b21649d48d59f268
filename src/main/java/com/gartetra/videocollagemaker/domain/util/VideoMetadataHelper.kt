/*
 * Reads a video's duration and frame size from a content Uri in one blocking call.
 */
package com.gartetra.videocollagemaker.domain.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads video metadata synchronously via MediaMetadataRetriever.
 * Call from a background dispatcher (Dispatchers.IO).
 */
@Singleton
class VideoMetadataHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    data class VideoInfo(
        val durationMs: Long,
        val widthPx: Int,
        val heightPx: Int
    )

    /**
     * use releases the retriever even when setDataSource throws for an unreadable Uri, and such
     * exceptions reach the caller.
     */
    fun getInfo(uri: Uri): VideoInfo = MediaMetadataRetriever().use { r ->
        r.setDataSource(context, uri)
        /**
         * A missing or non-numeric value becomes 0; for example, an absent duration gives 0L, so
         * callers must treat 0 as unknown.
         */
        val dur = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            ?.toLongOrNull() ?: 0L
        val w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            ?.toIntOrNull() ?: 0
        val h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            ?.toIntOrNull() ?: 0
        VideoInfo(dur, w, h)
    }
}
