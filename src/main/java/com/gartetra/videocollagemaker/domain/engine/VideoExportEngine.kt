/*
 * Renders a collage project into an H.264/AAC MP4 with Media3 Transformer and publishes it to the
 * shared video collection. export first rewrites cell trims for the chosen duration mode, then
 * builds one sequence per video cell plus an optional music-only sequence. It places each video
 * sequence in the output frame through compositor overlay settings derived from the layout
 * rectangles. Transformer writes to a cache file while export polls progress every 200 ms until
 * the listener reports an outcome; the file is then copied into MediaStore and deleted. The
 * duration estimate is shared by the music clip length and the target-size bitrate.
 */
package com.gartetra.videocollagemaker.domain.engine

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.OverlaySettings
import androidx.media3.common.VideoCompositorSettings
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.media3.common.util.Size
import androidx.media3.effect.Contrast
import androidx.media3.effect.Crop
import androidx.media3.effect.RgbAdjustment
import androidx.media3.effect.RgbFilter
import androidx.media3.effect.ScaleAndRotateTransformation
import androidx.media3.effect.StaticOverlaySettings
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings
import com.gartetra.videocollagemaker.domain.model.AspectRatio
import com.gartetra.videocollagemaker.domain.model.CellState
import com.gartetra.videocollagemaker.domain.model.CollageProject
import com.gartetra.videocollagemaker.domain.model.DurationSyncMode
import com.gartetra.videocollagemaker.domain.model.FilterPreset
import com.gartetra.videocollagemaker.domain.model.Layout
import com.gartetra.videocollagemaker.domain.model.OutputResolution
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds only the application context, so each export call builds its own composition, listener and
 * transformer and keeps no state between calls.
 */
@Singleton
class VideoExportEngine @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Runs on the main dispatcher so that building, starting and polling the Transformer all
     * happen on one looper thread, which is also where its listener callbacks arrive. Because
     * delay suspends without blocking that thread, the callbacks can run between polls, and no
     * extra synchronisation is needed for the flags below. Returns the MediaStore URI, or throws
     * the ExportException reported by the listener.
     */
    suspend fun export(
        project: CollageProject,
        onProgress: suspend (Int) -> Unit
    ): Uri = withContext(Dispatchers.Main.immediate) {
        val (outW, outH) = resolveOutputDimensions(project.outputAspectRatio, project.outputResolution)
        // The millisecond timestamp gives each export its own cache file name.
        val tempFile = File(context.cacheDir, "collage_${System.currentTimeMillis()}.mp4")

        // Trim rewriting must come before sequence building and encoder sizing, because both read
        // the synced cell trims.
        val syncedProject = applyDurationSync(project)
        val sequences = buildSequences(syncedProject)
        val compositorSettings = buildCompositorSettings(syncedProject.layout, outW, outH)

        val composition = Composition.Builder(sequences)
            .setVideoCompositorSettings(compositorSettings)
            .build()

        // Set by the listener once the export completes or fails
        var exportDone = false
        // Captured by the listener and read after the loop; being a captured var, it cannot be
        // smart-cast, which is why the throw below uses !!.
        var exportError: Exception? = null

        val listener = object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) {
                exportDone = true
            }
            // Records the failure before setting exportDone, so the loop always sees the error
            // once it exits.
            override fun onError(
                composition: Composition,
                exportResult: ExportResult,
                exportException: ExportException
            ) {
                exportError = exportException
                exportDone = true
            }
        }

        val encoderFactory = buildEncoderFactory(syncedProject)
        val transformer = Transformer.Builder(context)
            .setVideoMimeType(MimeTypes.VIDEO_H264)
            .setAudioMimeType(MimeTypes.AUDIO_AAC)
            .setEncoderFactory(encoderFactory)
            .addListener(listener)
            .build()

        // start returns immediately; the outcome is known only through the listener.
        transformer.start(composition, tempFile.absolutePath)

        // Poll progress until the listener reports completion
        val holder = ProgressHolder()
        // Exits only after one of the listener callbacks sets exportDone. If the calling coroutine
        // is cancelled meanwhile, the transformer is cancelled too and its cache file deleted.
        try {
            while (!exportDone) {
                delay(200)
                // Progress is reported as a percentage, and only while Transformer says a value is
                // available.
                if (transformer.getProgress(holder) == Transformer.PROGRESS_STATE_AVAILABLE) {
                    onProgress(holder.progress)
                }
            }
        } catch (e: CancellationException) {
            transformer.cancel()
            tempFile.delete()
            throw e
        }

        if (exportError != null) {
            tempFile.delete()
            throw exportError!!
        }

        // The cache file is deleted whether or not the copy into the gallery succeeds.
        val savedUri = try { saveToGallery(tempFile) } finally { tempFile.delete() }
        // A final 100 is sent because the last poll may have seen a lower value before completion.
        onProgress(100)
        savedUri
    }

    // ── Sequences ──────────────────────────────────────────────────────────────

    private fun buildSequences(project: CollageProject): List<EditedMediaItemSequence> {
        // Cells without a URI are skipped, so a sequence's index is its position among video
        // cells, and the compositor uses that index to pick a layout rectangle.
        val videoCells = project.cells.filter { it.uri != null }

        // Only LONGEST mode loops cells; with no video cells, maxOfOrNull gives null and every
        // repeat count stays 1.
        val targetDurMs = if (project.durationSyncMode == DurationSyncMode.LONGEST)
            videoCells.maxOfOrNull { cellEffectiveDurationMs(it) }
        else
            null

        // A trimEndMs of Long.MAX_VALUE means "play to the end", so no end position is set in that
        // case.
        val cellSequences = videoCells.map { cell ->
            val item = MediaItem.Builder()
                .setUri(cell.uri!!)
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(cell.trimStartMs)
                        .apply { if (cell.trimEndMs != Long.MAX_VALUE) setEndPositionMs(cell.trimEndMs) }
                        .build()
                )
                .build()

            val editedItem = EditedMediaItem.Builder(item)
                .setEffects(buildCellEffects(cell))
                .setRemoveAudio(cell.isMuted)
                .build()

            // Loop mode: repeat the cell enough times to fill the target duration
            val dur = cellEffectiveDurationMs(cell)
            val repeats = if (targetDurMs != null) {
                // Repeats are a ceiling division: a 25,000 ms target with a 10,000 ms cell gives
                // (25,000 + 9,999) / 10,000 = 3. The divisor is never below 1,000 ms, and the
                // result is clamped to 1..MAX_LOOP_REPEATS.
                ((targetDurMs + dur - 1) / dur).toInt().coerceIn(1, MAX_LOOP_REPEATS)
            } else 1

            // The last play is cut to what is left of the target, so a 10,000 ms cell against a
            // 25,000 ms target plays 10,000 + 10,000 + 5,000 ms and ends with the longest cell.
            val items = MutableList(repeats) { editedItem }
            val overMs = if (targetDurMs != null) repeats * dur - targetDurMs else 0L
            if (overMs > 0L) {
                val lastItem = item.buildUpon().setClippingConfiguration(
                    item.clippingConfiguration.buildUpon()
                        .setEndPositionMs(cell.trimStartMs + dur - overMs)
                        .build()
                ).build()
                items[repeats - 1] = EditedMediaItem.Builder(lastItem)
                    .setEffects(editedItem.effects)
                    .setRemoveAudio(cell.isMuted)
                    .build()
            }
            EditedMediaItemSequence.withAudioAndVideoFrom(items)
        }.toMutableList()

        if (project.musicUri != null) {
            // The music clip is as long as the estimated output; with musicStartMs 5,000 and an
            // estimate of 8,000 it plays from 5,000 to 13,000 ms.
            val musicDurMs = estimateOutputDurationMs(project)
            val musicItem = MediaItem.Builder()
                .setUri(project.musicUri)
                .setClippingConfiguration(
                    MediaItem.ClippingConfiguration.Builder()
                        .setStartPositionMs(project.musicStartMs)
                        .setEndPositionMs(project.musicStartMs + musicDurMs)
                        .build()
                )
                .build()

            val musicProcessors = mutableListOf<AudioProcessor>()
            // Volume via ChannelMixingAudioProcessor (linear scale: matrix coefficients = volume)
            if (project.musicVolume != 1f) {
                musicProcessors.add(volumeProcessor(project.musicVolume))
            }
            // The estimate is multiplied by 1000, converting milliseconds to microseconds for the
            // fade processor.
            if (project.musicFadeIn || project.musicFadeOut) {
                musicProcessors.add(
                    FadeAudioProcessor(musicDurMs * 1000L, project.musicFadeIn, project.musicFadeOut)
                )
            }

            // The video track is removed, so this sequence adds only audio to the mix.
            val musicEditedItem = EditedMediaItem.Builder(musicItem)
                .setRemoveVideo(true)
                .setEffects(Effects(musicProcessors, emptyList()))
                .build()
            // Music is appended after all cell sequences.
            cellSequences.add(EditedMediaItemSequence.withAudioFrom(listOf(musicEditedItem)))
        }

        return cellSequences
    }

    /** Effective playback duration of a cell (applies trim, minimum 1 second). */
    private fun cellEffectiveDurationMs(cell: CellState): Long {
        // Example: trimStartMs 2,000 with no end trim on a 2,500 ms video gives 500, raised to
        // 1,000. This floor keeps the loop division and SHORTEST targets away from zero.
        val end = if (cell.trimEndMs == Long.MAX_VALUE) cell.videoDurationMs else cell.trimEndMs
        return (end - cell.trimStartMs).coerceAtLeast(1_000L)
    }

    /** Scales mono and stereo audio by [volume] using ChannelMixingAudioProcessor. */
    private fun volumeProcessor(volume: Float): ChannelMixingAudioProcessor {
        // Only 1-channel and 2-channel inputs get a matrix. The stereo matrix is diagonal, so each
        // channel is scaled without mixing the two.
        return ChannelMixingAudioProcessor().apply {
            putChannelMixingMatrix(ChannelMixingMatrix(1, 1, floatArrayOf(volume)))
            putChannelMixingMatrix(ChannelMixingMatrix(2, 2, floatArrayOf(volume, 0f, 0f, volume)))
        }
    }

    // ── Effects ────────────────────────────────────────────────────────────────

    private fun buildCellEffects(cell: CellState): Effects {
        // Effects apply in list order: crop first in source coordinates, then rotation, then
        // colour filters.
        val videoEffects = mutableListOf<Effect>()

        // Static crop via Crop effect (-1f..1f center-origin NDC coords)
        val needsCrop = cell.cropLeft > 0.001f || cell.cropTop > 0.001f ||
            cell.cropRight  < 0.999f || cell.cropBottom < 0.999f
        // Crop fractions use a top-left origin; x maps as f*2-1 and y is flipped as 1-f*2. For
        // example, cropTop 0.25 becomes top 0.5, and cropBottom 0.75 becomes bottom -0.5.
        if (needsCrop) {
            videoEffects.add(
                Crop(
                    cell.cropLeft * 2f - 1f,      // left
                    cell.cropRight * 2f - 1f,     // right
                    1f - cell.cropBottom * 2f,    // bottom
                    1f - cell.cropTop * 2f        // top
                )
            )
        }

        // Rotation
        if (cell.rotationDegrees != 0f) {
            videoEffects.add(
                ScaleAndRotateTransformation.Builder()
                    .setRotationDegrees(cell.rotationDegrees)
                    .build()
            )
        }

        // Filters from the cell's FilterPreset
        val preset = FilterPreset.findById(cell.filterPresetId)
        // An unknown or absent preset id adds no colour effects.
        if (preset != null) {
            if (preset.grayscale) videoEffects.add(RgbFilter.createGrayscaleFilter())
            if (preset.contrast != 0f) videoEffects.add(Contrast(preset.contrast))
            if (preset.hasColorAdjustment) {
                videoEffects.add(
                    RgbAdjustment.Builder()
                        .setRedScale(preset.redScale)
                        .setGreenScale(preset.greenScale)
                        .setBlueScale(preset.blueScale)
                        .build()
                )
            }
        }

        val audioProcessors = mutableListOf<AudioProcessor>()
        // Muted cells skip the volume step because setRemoveAudio already drops their track.
        if (!cell.isMuted && cell.volumeScale != 1f) {
            audioProcessors.add(volumeProcessor(cell.volumeScale))
        }

        return Effects(audioProcessors, videoEffects)
    }

    // ── Compositor ─────────────────────────────────────────────────────────────

    private fun buildCompositorSettings(
        layout: Layout,
        outW: Int,
        outH: Int
    ): VideoCompositorSettings = object : VideoCompositorSettings {
        // The output size is fixed by the project and ignores the input sizes.
        override fun getOutputSize(inputSizes: List<Size>) = Size(outW, outH)

        override fun getOverlaySettings(inputId: Int, presentationTimeUs: Long): OverlaySettings {
            // An inputId beyond the layout reuses the last rectangle; an empty layout makes last()
            // throw NoSuchElementException.
            val rect = if (inputId in layout.cells.indices) layout.cells[inputId] else layout.cells.last()

            // The rectangle's width and height, as fractions of the frame, become the overlay
            // scale factors.
            val scaleX = rect.right - rect.left
            val scaleY = rect.bottom - rect.top
            val cx = (rect.left + rect.right) / 2f
            val cy = (rect.top + rect.bottom) / 2f
            // Convert the layout's [0,1] top-left coords to NDC [-1,1] center-origin
            val ndcX = cx * 2f - 1f
            // Y is negated because layout y grows downward while NDC y grows upward. For example,
            // rect (0.5, 0, 1, 0.5) gives centre (0.75, 0.25) and anchor (0.5, 0.5), which is the
            // top-right quadrant.
            val ndcY = -(cy * 2f - 1f)

            // Anchoring the overlay at its own centre (0,0) puts that centre on the computed
            // background point.
            return StaticOverlaySettings.Builder()
                .setScale(scaleX, scaleY)
                .setOverlayFrameAnchor(0f, 0f)
                .setBackgroundFrameAnchor(ndcX, ndcY)
                .build()
        }
    }

    // ── Duration & size helpers ────────────────────────────────────────────────

    /**
     * For SHORTEST / FIXED_SECONDS modes, rewrites each cell's trimEndMs so that
     * (trimEndMs - trimStartMs) is at most the output duration. For LONGEST mode, trim is left
     * unchanged — the shorter cells are looped instead.
     */
    private fun applyDurationSync(project: CollageProject): CollageProject {
        val videoCells = project.cells.filter { it.uri != null }
        if (videoCells.isEmpty()) return project

        val targetDurMs: Long? = when (project.durationSyncMode) {
            DurationSyncMode.SHORTEST      -> videoCells.minOf { cellEffectiveDurationMs(it) }
            DurationSyncMode.FIXED_SECONDS -> 15_000L
            DurationSyncMode.LONGEST       -> null   // loop mode — leave cells untouched
        }

        if (targetDurMs == null) return project   // LONGEST: no cell modification

        // Each end becomes the smaller of start+target and the current end. For example, start
        // 1,000 with no end trim and a target of 8,000 becomes 9,000.
        val updatedCells = project.cells.map { cell ->
            if (cell.uri == null) return@map cell
            cell.copy(
                trimEndMs = minOf(
                    cell.trimStartMs + targetDurMs,
                    if (cell.trimEndMs == Long.MAX_VALUE) Long.MAX_VALUE else cell.trimEndMs
                )
            )
        }
        return project.copy(cells = updatedCells)
    }

    /**
     * Falls back to 10,000 ms when there are no video cells. FIXED_SECONDS always reports 15,000
     * ms, whatever the cell lengths are.
     */
    private fun estimateOutputDurationMs(project: CollageProject): Long {
        val durations = project.cells
            .filter { it.uri != null }
            .map { cellEffectiveDurationMs(it) }
        return when (project.durationSyncMode) {
            DurationSyncMode.SHORTEST      -> durations.minOrNull() ?: 10_000L
            DurationSyncMode.FIXED_SECONDS -> 15_000L
            DurationSyncMode.LONGEST       -> durations.maxOrNull() ?: 10_000L
        }
    }

    /**
     * Without a size target, the encoder keeps its default bitrate.
     */
    private fun buildEncoderFactory(project: CollageProject): DefaultEncoderFactory {
        val targetMb = project.targetSizeMb
        return if (targetMb != null) {
            val durationSec = (estimateOutputDurationMs(project) / 1000.0).coerceAtLeast(1.0)
            // Example: 10 MB over 20 s gives 83,886,080 total bits, minus 2,560,000 audio bits
            // reserved at 128 kbps, and (83,886,080 - 2,560,000) / 20 = 4,066,304 bps. The
            // duration floor of 1 s and the 500,000 bps floor bound very short outputs and very
            // small targets.
            val totalBits = (targetMb * 8L) * 1024L * 1024L
            val audioBits = (128_000 * durationSec).toLong()
            val videoBps = ((totalBits - audioBits) / durationSec).toLong()
                .coerceAtLeast(500_000L).toInt()
            DefaultEncoderFactory.Builder(context)
                .setRequestedVideoEncoderSettings(
                    VideoEncoderSettings.Builder()
                        .setBitrate(videoBps)
                        .build()
                )
                .build()
        } else {
            DefaultEncoderFactory.Builder(context).build()
        }
    }

    // ── Misc ───────────────────────────────────────────────────────────────────

    private fun resolveOutputDimensions(ratio: AspectRatio, resolution: OutputResolution): Pair<Int, Int> {
        // The short side comes from the resolution and the long side from the ratio. For example,
        // 1080 at 16:9 gives 1920x1080, and 1080 at 0.8 gives 1080x1350.
        val shortSide = resolution.shortSidePx
        return if (ratio.value >= 1f) {
            roundToEven((shortSide * ratio.value).roundToInt()) to shortSide
        } else {
            shortSide to roundToEven((shortSide / ratio.value).roundToInt())
        }
    }

    /**
     * Odd sizes are rounded up, e.g. 1081 becomes 1082, keeping both sides even as H.264 4:2:0
     * encoding expects.
     */
    private fun roundToEven(value: Int) = if (value % 2 == 0) value else value + 1

    @Throws(IOException::class)
    private fun saveToGallery(file: File): Uri {
        val resolver = context.contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            // From Android Q on, the file goes under Movies/VideoCollageMaker and is marked
            // pending, so other apps don't see it while bytes are copied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/VideoCollageMaker")
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
        }
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val uri = resolver.insert(collection, values)
            ?: throw IllegalStateException("MediaStore insert failed")
        // A failed copy removes the half-written, pending entry before the error goes on.
        try {
            resolver.openOutputStream(uri)?.use { out ->
                file.inputStream().use { it.copyTo(out) }
            }
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            throw e
        }
        // Clearing IS_PENDING after the copy makes the finished video visible in the collection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear()
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
        return uri
    }

    /**
     * The cap bounds the item list when a short cell meets a long target; a 1,000 ms cell against
     * a 60,000 ms target would need 60 repeats but gets 30.
     */
    private companion object {
        /** Maximum number of loop repetitions per cell. */
        const val MAX_LOOP_REPEATS = 30
    }
}
