/*
 * Stand-in for Media3 Transformer's rendering, which needs the device's GPU and video codecs that
 * Robolectric (the app's host here) does not have. Registered in robolectric.properties for every
 * run and test of the app, it takes the place of Transformer.start(composition, path), cancel and
 * getProgress: it opens each input through the ContentResolver and reports an ExportException to
 * the listeners when one cannot be opened, as Transformer would; otherwise it writes, at path, a
 * text file that lists what it was asked to render (the compositor's output size, each video
 * input's overlay scale and anchors, each sequence's items with their clipping and effects), then
 * reports progress and completion on the Transformer's looper. No frame is decoded, so the
 * compositor is given no input sizes.
 */
package com.gartetra.videocollagemaker.stubs

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.util.ListenerSet
import androidx.media3.transformer.Composition
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

@Implements(Transformer::class)
class ShadowTransformer {
    @RealObject
    private lateinit var realTransformer: Transformer

    private var progressState = Transformer.PROGRESS_STATE_NOT_STARTED
    private var progress = 0
    private var handler: Handler? = null

    @Implementation
    fun start(composition: Composition, path: String) {
        lastComposition = composition
        val context: Context = ReflectionHelpers.getField(realTransformer, "context")
        val looper: Looper = ReflectionHelpers.getField(realTransformer, "looper")
        val listeners: ListenerSet<Transformer.Listener> = ReflectionHelpers.getField(realTransformer, "listeners")
        val handler = Handler(looper).also { this.handler = it }
        val result = ExportResult.Builder().build()

        val items = composition.sequences.flatMap { it.editedMediaItems }
        val failure = items.firstNotNullOfOrNull { item -> openFailure(context, item.mediaItem) }
        if (failure != null) {
            handler.post {
                progressState = Transformer.PROGRESS_STATE_NOT_STARTED
                listeners.sendEvent { it.onError(composition, result, failure) }
            }
            return
        }

        File(path).writeText(describe(composition))
        // Halfway once started, done on the next step, so a caller polling every 200 ms sees both.
        progressState = Transformer.PROGRESS_STATE_AVAILABLE
        progress = 50
        handler.postDelayed({
            progress = 100
            handler.postDelayed({
                progressState = Transformer.PROGRESS_STATE_NOT_STARTED
                listeners.sendEvent { it.onCompleted(composition, result) }
            }, STEP_MS)
        }, STEP_MS)
    }

    /** Stops the steps still to come, so no listener hears of this export again. */
    @Implementation
    fun cancel() {
        handler?.removeCallbacksAndMessages(null)
        progressState = Transformer.PROGRESS_STATE_NOT_STARTED
    }

    @Implementation
    fun getProgress(progressHolder: ProgressHolder): Int {
        if (progressState == Transformer.PROGRESS_STATE_AVAILABLE) progressHolder.progress = progress
        return progressState
    }

    private fun openFailure(context: Context, mediaItem: MediaItem): ExportException? {
        val uri = mediaItem.localConfiguration?.uri
            ?: return ExportException.createForAssetLoader(
                IllegalArgumentException("Media item has no URI"), ExportException.ERROR_CODE_IO_UNSPECIFIED
            )
        return try {
            val stream = context.contentResolver.openInputStream(uri)
                ?: throw FileNotFoundException("Cannot open $uri")
            stream.close()
            null
        } catch (e: Exception) {
            ExportException.createForAssetLoader(e, ExportException.ERROR_CODE_IO_FILE_NOT_FOUND)
        }
    }

    private fun describe(composition: Composition): String = buildString {
        val settings = composition.videoCompositorSettings
        val size = settings.getOutputSize(emptyList())
        appendLine("output ${size.width}x${size.height}")
        val videoSequences = composition.sequences.filter { seq -> seq.editedMediaItems.any { !it.removeVideo } }
        videoSequences.indices.forEach { input ->
            val overlay = settings.getOverlaySettings(input, 0L)
            appendLine(
                "input $input scale ${overlay.scale.first}x${overlay.scale.second}" +
                    " overlayAnchor ${overlay.overlayFrameAnchor.first},${overlay.overlayFrameAnchor.second}" +
                    " backgroundAnchor ${overlay.backgroundFrameAnchor.first},${overlay.backgroundFrameAnchor.second}"
            )
        }
        composition.sequences.forEachIndexed { index, sequence ->
            appendLine("sequence $index tracks ${sequence.trackTypes}")
            sequence.editedMediaItems.forEach { appendLine("  " + describe(it)) }
        }
    }

    private fun describe(item: EditedMediaItem): String {
        val clip = item.mediaItem.clippingConfiguration
        val effects = item.effects.videoEffects.map { it.javaClass.simpleName } +
            item.effects.audioProcessors.map { it.javaClass.simpleName }
        return "${item.mediaItem.localConfiguration?.uri} clip ${clip.startPositionMs}..${clip.endPositionMs}" +
            " removeAudio ${item.removeAudio} removeVideo ${item.removeVideo} effects $effects"
    }

    companion object {
        private const val STEP_MS = 300L

        /** The last composition handed to start, for a run to read. */
        @JvmStatic
        var lastComposition: Composition? = null
    }
}
