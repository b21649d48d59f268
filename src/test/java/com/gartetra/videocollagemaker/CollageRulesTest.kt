/*
 * The view model's edit rules that the tool panels rest on, and the filter presets' colour matrix.
 */
package com.gartetra.videocollagemaker

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.gartetra.videocollagemaker.domain.engine.VideoExportEngine
import com.gartetra.videocollagemaker.domain.model.FilterPreset
import com.gartetra.videocollagemaker.domain.model.Layouts
import com.gartetra.videocollagemaker.domain.util.VideoMetadataHelper
import com.gartetra.videocollagemaker.ui.editor.CollageViewModel
import java.io.File
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Builds the view model directly from a real export engine and metadata helper on Robolectric's
 * application context, with no injection in between.
 */
@RunWith(RobolectricTestRunner::class)
class CollageRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val vm = CollageViewModel(VideoExportEngine(context), VideoMetadataHelper(context))
    /**
     * A getter, so each assertion rereads the project's latest value instead of a snapshot.
     */
    private val cells get() = vm.project.value.cells

    @Test
    fun zoomAndVolumeStayInTheirRanges() {
        vm.setCellPan(0, 0.2f, 0.1f)
        // A zoom of 7 is capped at 5; the pan set just before survives because the cell is still
        // zoomed in.
        vm.setCellZoom(0, 7f)
        assertEquals(5f, cells[0].zoom)
        assertEquals(0.2f, cells[0].panX)
        // A zoom below 1 is raised to 1, and both pans return to 0, as the assertion below checks.
        vm.setCellZoom(0, 0.5f)
        assertEquals(listOf(1f, 0f, 0f), listOf(cells[0].zoom, cells[0].panX, cells[0].panY))
        // A cell's volume is capped at 2, and the music volume below is floored at 0.
        vm.setCellVolume(0, 3f)
        assertEquals(2f, cells[0].volumeScale)
        vm.setMusicVolume(-1f)
        assertEquals(0f, vm.project.value.musicVolume)
    }

    @Test
    fun swapAndLayoutChangeKeepCellsByPosition() {
        vm.initProject(Layouts.findById("grid_4"))
        // Cells 0 to 3 get trim ends of 1 000, 2 000, 3 000 and 4 000 ms, so each cell's contents
        // can be recognised after moves.
        repeat(4) { i -> vm.setCellTrim(i, 0, 1_000L * (i + 1)) }
        vm.setCellFilter(2, "warm")
        // Swapping moves the contents of cells 0 and 2, including the filter, while each cell's
        // index stays tied to its position.
        vm.swapCells(0, 2)
        assertEquals(listOf(0, 1, 2, 3), cells.map { it.index })
        assertEquals(listOf(3_000L, 2_000L, 1_000L, 4_000L), cells.map { it.trimEndMs })
        assertEquals("warm", cells[0].filterPresetId)

        // Shrinking to two cells keeps the first two by position; growing to three adds a fresh
        // cell whose trim end is Long.MAX_VALUE and whose index is 2.
        vm.updateLayout(Layouts.findById("split_2h"))
        assertEquals(listOf(3_000L, 2_000L), cells.map { it.trimEndMs })
        vm.updateLayout(Layouts.findById("split_3h"))
        assertEquals(listOf(3_000L, 2_000L, Long.MAX_VALUE), cells.map { it.trimEndMs })
        assertEquals(2, cells.last().index)
    }

    /** Holds each metadata read until [gate] opens, so a test can edit the cells meanwhile. */
    @Implements(MediaMetadataRetriever::class)
    class ShadowHeldRetriever : ShadowMediaMetadataRetriever() {
        @Implementation
        override fun setDataSource(context: Context, uri: Uri) {
            // Blocks each read until the test opens the gate, so a read that starts before a swap
            // finishes after it.
            gate.await()
            super.setDataSource(context, uri)
        }

        /**
         * The latch lives in the companion object and is opened once; after that, every later read
         * passes straight through.
         */
        companion object { val gate = CountDownLatch(1) }
    }

    @Test
    @Config(shadows = [ShadowHeldRetriever::class])
    fun aDurationReadThatLandsAfterASwapGoesToTheMovedCell() {
        // The file has to exist for DataSource to resolve it, and a duration of 6 000 ms is
        // registered under that source.
        val file = File(context.cacheDir, "a.mp4").apply { writeBytes(ByteArray(16)) }
        val uri = Uri.fromFile(file)
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000"
        )
        vm.setCellUri(0, uri)
        // The swap happens while the read for cell 0 is still held at the gate.
        vm.swapCells(0, 1)
        ShadowHeldRetriever.gate.countDown()
        // Polls for up to 500 × 10 ms, about 5 s, for the duration to reach the moved cell.
        repeat(500) { if (cells[1].videoDurationMs == 0L) Thread.sleep(10) }
        // The URI, the duration and the trim end that follows from it all land on cell 1, while
        // cell 0 stays empty.
        assertEquals(listOf(uri, 6_000L, 6_000L), listOf(cells[1].uri, cells[1].videoDurationMs, cells[1].trimEndMs))
        assertEquals(listOf(null, 0L), listOf(cells[0].uri, cells[0].videoDurationMs))
    }

    @Test
    fun filterMatrixAppliesGrayscaleThenContrastThenChannelScales() {
        // "none" is not a preset id; the first preset yields the identity matrix, a row-major 4×5
        // matrix whose fifth column holds offsets.
        assertNull(FilterPreset.findById("none"))
        val identity = floatArrayOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)
        assertArrayEquals(identity, FilterPreset.all.first().toColorMatrixValues(), 0f)

        // Sepia: the red scale acts on the grey, so red's row is 1.32 times the luma weights.
        val sepia = FilterPreset.findById("sepia")!!.toColorMatrixValues()
        // Only red's row is checked: its three colour weights and its zero alpha and offset
        // entries.
        assertArrayEquals(floatArrayOf(1.32f * 0.2126f, 1.32f * 0.7152f, 1.32f * 0.0722f, 0f, 0f), sepia.copyOfRange(0, 5), 1e-5f)

        // Vivid: contrast 0.12 gives factor 1.12 / 0.8801 and an offset of (0.5 - factor / 2) * 255,
        // both then scaled by red's 1.25.
        val factor = 1.12f / 0.8801f
        val vivid = FilterPreset.findById("vivid")!!.toColorMatrixValues()
        assertEquals(1.25f * factor, vivid[0], 1e-4f)
        assertEquals(1.25f * (0.5f - factor * 0.5f) * 255f, vivid[4], 1e-3f)
        // Index 12 is row 2, column 2, which is blue acting on itself, so it carries the contrast
        // factor scaled by blue's 0.85.
        assertEquals(0.85f * factor, vivid[12], 1e-4f)
    }
}
