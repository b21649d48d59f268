/*
 * The export engine's rules, read from what reaches the Transformer stand-in, and the music fade's
 * gains.
 */
package com.gartetra.videocollagemaker

import android.content.Context
import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.util.Size
import androidx.media3.effect.Crop
import androidx.media3.transformer.Composition
import androidx.test.core.app.ApplicationProvider
import com.gartetra.videocollagemaker.domain.engine.FadeAudioProcessor
import com.gartetra.videocollagemaker.domain.engine.VideoExportEngine
import com.gartetra.videocollagemaker.domain.model.AspectRatio
import com.gartetra.videocollagemaker.domain.model.CellState
import com.gartetra.videocollagemaker.domain.model.CollageProject
import com.gartetra.videocollagemaker.domain.model.DurationSyncMode
import com.gartetra.videocollagemaker.domain.model.Layouts
import com.gartetra.videocollagemaker.domain.model.OutputResolution
import com.gartetra.videocollagemaker.stubs.ShadowTransformer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ExportEngineTest {
    /**
     * The application context; its cacheDir holds the video files made by video() and the collage_
     * file that the cancellation case looks for.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Writes 16 zero bytes under cacheDir and returns a file Uri to it; ShadowTransformer only
     * opens each input and never decodes it, so any existing file is enough.
     */
    private fun video(name: String) =
        Uri.fromFile(File(context.cacheDir, name).apply { writeBytes(ByteArray(16)) })

    /**
     * Builds a split_2h project with one cell per given duration, where cell i gets v$i.mp4 and
     * trimEndMs equal to its duration, so each cell starts out using its full length.
     */
    private fun project(vararg durationsMs: Long, mode: DurationSyncMode = DurationSyncMode.SHORTEST) =
        CollageProject(
            layout = Layouts.findById("split_2h"),
            cells = durationsMs.mapIndexed { i, d -> CellState(i, video("v$i.mp4"), d, trimEndMs = d) },
            durationSyncMode = mode
        )

    /** Runs an export on the main looper, moving its clock on until the engine returns. */
    private fun export(project: CollageProject): Composition {
        // The engine runs on Dispatchers.Main, which under Robolectric is the paused main looper,
        // so nothing moves until the loop below idles it.
        val result = CoroutineScope(Dispatchers.Main).async { VideoExportEngine(context).export(project) {} }
        repeat(100) {
            // lastComposition is static and outlives earlier exports, so it is only read once this
            // export has returned.
            if (result.isCompleted) return ShadowTransformer.lastComposition!!
            // Each pass moves the looper clock on by 100 ms and runs what falls due, such as
            // ShadowTransformer's 300 ms progress steps.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        // Reached after 100 passes, that is 10 s of looper time without a result.
        error("export did not finish")
    }

    /**
     * Gives, for each sequence in order, the clip end in ms of each of its items.
     */
    private fun Composition.clipEnds() =
        sequences.map { seq -> seq.editedMediaItems.map { it.mediaItem.clippingConfiguration.endPositionMs } }

    @Test
    fun durationSyncTrimsOrLoopsTheCells() {
        // SHORTEST cuts both cells to the 4 s of the shorter one.
        assertEquals(listOf(listOf(4_000L), listOf(4_000L)), export(project(4_000, 10_000)).clipEnds())
        // FIXED_SECONDS is expected to cut the 20 s cell to 15 s and to leave the 6 s cell whole.
        assertEquals(
            listOf(listOf(15_000L), listOf(6_000L)),
            export(project(20_000, 6_000, mode = DurationSyncMode.FIXED_SECONDS)).clipEnds()
        )
        // Loop to longest: 25 s against 10 s needs three plays; a 0.5 s cell counts as 1 s and
        // would need 25, and 60 s against 1 s is capped at 30.
        // The third play is cut to the 5 s that are left.
        val looped = export(project(10_000, 25_000, mode = DurationSyncMode.LONGEST))
        assertEquals(listOf(listOf(10_000L, 10_000L, 5_000L), listOf(25_000L)), looped.clipEnds())
        // This case checks item counts, 30 plays for the 1 s cell and one for the 60 s cell,
        // rather than clip ends.
        assertEquals(listOf(30, 1), export(project(1_000, 60_000, mode = DurationSyncMode.LONGEST)).sequences.map { it.editedMediaItems.size })
    }

    @Test
    fun cancellingTheCallerCancelsTheExportAndDeletesItsCacheFile() {
        // launch rather than async, because the job is cancelled while the export is still
        // running.
        val job = CoroutineScope(Dispatchers.Main).launch { VideoExportEngine(context).export(project(5_000, 5_000)) {} }
        // 100 ms of looper time is enough for the engine to create its output file in cacheDir.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // single() also asserts that exactly one collage_ file exists at this point.
        val cacheFile = context.cacheDir.listFiles { f -> f.name.startsWith("collage_") }!!.single()
        job.cancel()
        // Gives the cancellation 2 s of looper time to finish its cleanup before the file is
        // checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(cacheFile.exists())
        assertTrue(job.isCancelled)
    }

    @Test
    fun cropBecomesNdcWithYUpwards() {
        // Crops only cell 0, to x 0.1 to 0.6 and y 0.25 to 0.75 as fractions of the frame; cell 1
        // keeps no crop.
        val cropped = project(5_000, 5_000).let { p ->
            p.copy(cells = p.cells.mapIndexed { i, c -> if (i == 0) c.copy(cropLeft = 0.1f, cropTop = 0.25f, cropRight = 0.6f, cropBottom = 0.75f) else c })
        }
        val composition = export(cropped)
        val crop = composition.sequences[0].editedMediaItems[0].effects.videoEffects.single() as Crop
        // Reads Crop's private edge fields by reflection, in the order of the expected list below.
        val edges = listOf("left", "right", "bottom", "top").map { ReflectionHelpers.getField<Float>(crop, it) }
        // x maps as 2f - 1, so 0.1 gives -0.8 and 0.6 gives 0.2; y flips as 1 - 2f, so bottom 0.75
        // gives -0.5 and top 0.25 gives 0.5.
        listOf(-0.8f, 0.2f, -0.5f, 0.5f).zip(edges).forEach { (want, got) -> assertEquals(want, got, 1e-6f) }
        // An uncropped cell gets no video effect at all, not even a full-frame Crop.
        assertEquals(emptyList<Any>(), composition.sequences[1].editedMediaItems[0].effects.videoEffects)
    }

    @Test
    fun outputSizeTakesTheShortSideFromTheResolution() {
        // Exports with the given ratio and resolution and reads the compositor's size; the list is
        // empty because ShadowTransformer supplies no input sizes.
        fun size(ratio: AspectRatio, res: OutputResolution) =
            export(project(5_000, 5_000).copy(outputAspectRatio = ratio, outputResolution = res))
                .videoCompositorSettings.getOutputSize(emptyList())
        // 4:5 at 1080 keeps 1080 as the width, and 1080 × 5 / 4 gives the height of 1350.
        assertEquals(Size(1080, 1350), size(AspectRatio.PORTRAIT_4_5, OutputResolution.FHD_1080))
        assertEquals(Size(720, 1280), size(AspectRatio.PORTRAIT_9_16, OutputResolution.HD_720))
        // For landscape the short side is the height, so 480 × 4 / 3 gives the width of 640.
        assertEquals(Size(640, 480), size(AspectRatio.LANDSCAPE_4_3, OutputResolution.SD_480))
    }

    private fun fade(fadeIn: Boolean, fadeOut: Boolean, frames: Int): ShortArray {
        // 1 kHz mono over 3 s: 3,000 frames, and a fade of a third of them, 1,000.
        val processor = FadeAudioProcessor(3_000_000L, fadeIn, fadeOut)
        // A 1,000 Hz mono 16-bit format makes one frame two bytes and one millisecond.
        processor.configure(AudioProcessor.AudioFormat(1_000, 1, C.ENCODING_PCM_16BIT))
        // Flushing makes the configured format active, which a Media3 audio processor needs before
        // it takes input.
        processor.flush()
        val input = ByteBuffer.allocateDirect(frames * 2).order(ByteOrder.LITTLE_ENDIAN)
        // Each frame has the same 10,000 amplitude, so every output sample equals its gain times
        // 10,000.
        repeat(frames) { input.putShort(10_000) }
        // Sets the limit to the bytes written and the position back to 0, so queueInput reads them
        // all.
        input.flip()
        processor.queueInput(input)
        // The output buffer's order is set again so its shorts are read as little-endian.
        val out = processor.output.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        return ShortArray(out.remaining()).also { out.get(it) }
    }

    @Test
    fun fadeRampsInAndOutOverAThirdOfTheClip() {
        val both = fade(fadeIn = true, fadeOut = true, frames = 3_000)
        // The gain rises as frame / 1000 (frame 500 gives 5,000) and falls as (3000 - frame) /
        // 1000, so frame 2,500 gives 5,000 and the last frame gives 10.
        assertEquals(listOf<Short>(0, 5_000, 10_000, 10_000, 5_000, 10), listOf(0, 500, 1_000, 1_999, 2_500, 2_999).map { both[it] })
        val outOnly = fade(fadeIn = false, fadeOut = true, frames = 3_000)
        // With only the fade-out, frame 0 is left at full level.
        assertEquals(listOf<Short>(10_000, 5_000), listOf(0, 2_500).map { outOnly[it] })
        // With neither fade, the three samples come out unchanged.
        assertEquals(List<Short>(3) { 10_000 }, fade(fadeIn = false, fadeOut = false, frames = 3).toList())
    }
}
