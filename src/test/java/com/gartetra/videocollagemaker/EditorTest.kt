/*
 * The editor's canvas, tool bar and tool panels, driven from the app's start with videos picked.
 */
package com.gartetra.videocollagemaker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import com.gartetra.videocollagemaker.domain.model.AspectRatio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The window is fixed at 360×800 dp, so the canvas and panel sizes, and the controls that need
 * scrolling, are the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class EditorTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule)

    /**
     * The two videos differ in length, 6 s and 9 s, so each cell can be told apart by its
     * duration.
     */
    private fun openSideBySide() =
        app.openEditor("Side by Side", app.video("a.mp4", 6_000), app.video("b.mp4", 9_000))

    /**
     * Sets a slider through its SetProgress semantics action, which gives an exact value where a
     * drag would not; the slider is found by content description and scrolled into view first.
     */
    private fun slide(label: String, value: Float) {
        rule.onNode(hasContentDescription(label)).performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        rule.waitForIdle()
    }

    @Test
    fun canvasSelectsZoomsAndFillsCells() {
        openSideBySide()
        // Each cell is drawn once, so one node answers to each description.
        rule.onAllNodesWithContentDescription("Video 1").assertCountEquals(1)
        rule.onAllNodesWithContentDescription("Video 2").assertCountEquals(1)

        rule.onNodeWithContentDescription("Video 2").performClick()
        // Tapping the second cell selects index 1.
        assertEquals(1, app.viewModel.selectedCellIndex.value)
        rule.onNodeWithContentDescription("Video 2").performTouchInput {
            // Two fingers start 10 px either side of the centre and spread to 60 px, which zooms
            // in the second cell only; the first stays at zoom 1.
            pinch(center - Offset(10f, 0f), center - Offset(60f, 0f), center + Offset(10f, 0f), center + Offset(60f, 0f))
        }
        rule.waitForIdle()
        assertTrue(app.project.cells[1].zoom > 1f)
        assertEquals(1f, app.project.cells[0].zoom)

        // A bigger layout keeps both videos and leaves cells 3 and 4 empty: tapping one picks for it.
        app.click("Layout")
        // The layout button toggles its panel, so the second click closes the panel after the 2×2
        // grid is chosen.
        app.clickScrolled("2×2 Grid")
        app.click("Layout")
        // "Add video 4" marks the empty fourth cell; tapping it opens a picker whose answer fills
        // index 3 and selects that cell.
        rule.onNodeWithContentDescription("Add video 4").performClick()
        val third = app.video("c.mp4", 4_000)
        app.answerPicker(third)
        // The URI is stored at once, but the duration is read in the background, so the test waits
        // for it.
        app.waitUntil { app.project.cells[3].videoDurationMs == 4_000L }
        assertEquals(third, app.project.cells[3].uri)
        assertEquals(3, app.viewModel.selectedCellIndex.value)
    }

    @Test
    fun toolBarOpensAndClosesEachPanel() {
        openSideBySide()
        app.click("Ratio")
        rule.onNodeWithText("9:16").assertExists()
        // A second tap on the same tool closes its panel.
        app.click("Ratio")
        rule.onAllNodes(hasText("9:16")).assertCountEquals(0)
        app.click("Crop")
        rule.onNodeWithText("Reset crop").assertExists()
        app.click("Music")
        // Opening Music replaces the Crop panel, so only one panel is shown at a time.
        rule.onAllNodes(hasText("Reset crop")).assertCountEquals(0)
        rule.onNodeWithText("Choose music").assertExists()
    }

    @Test
    fun layoutPanelSwapsCellsAndSetsBorderCornersAndBackground() {
        openSideBySide()
        val (a, b) = app.project.cells.map { it.uri }
        app.click("Layout")
        // With cell 0 selected, tapping "Cell 2" swaps the two cells, which reverses their URIs.
        app.click("Cell 2")
        assertEquals(listOf(b, a), app.project.cells.map { it.uri })
        slide("Border width", 10f)
        // Each swatch's description carries its ARGB hex, and the project stores the colour as a
        // Long.
        rule.onNodeWithContentDescription("Border colour FFEC4899").performScrollTo().performClick()
        slide("Corner radius", 12f)
        rule.onNodeWithContentDescription("Background colour FFFFFFFF").performScrollTo().performClick()
        with(app.project) {
            assertEquals(10f, borderWidthDp)
            assertEquals(0xFFEC4899, borderColor)
            assertEquals(12f, cornerRadiusDp)
            assertEquals(0xFFFFFFFF, backgroundColorHex)
        }
    }

    @Test
    fun trimPanelSetsTheSelectedCellsRange() {
        openSideBySide()
        rule.onNodeWithContentDescription("Video 2").performClick()
        app.click("Trim")
        // The label shows the selected cell's full 0–9 s range and is written in capitals, so the
        // expected text is uppercased.
        rule.onNodeWithText("Trim: 0.0 s – 9.0 s".uppercase()).assertExists()
        // The range slider's first child is the start thumb; setting it to 3 000 ms moves only
        // cell 1's start, leaving its end at 9 000 and cell 0 untouched.
        rule.onNode(hasContentDescription("Trim range")).onChildAt(0)
            .performSemanticsAction(SemanticsActions.SetProgress) { it(3_000f) }
        rule.waitForIdle()
        assertEquals(3_000L, app.project.cells[1].trimStartMs)
        assertEquals(9_000L, app.project.cells[1].trimEndMs)
        assertEquals(0L, app.project.cells[0].trimStartMs)
    }

    @Test
    fun cropOverlayDragsACornerAndTheResetHolds() {
        openSideBySide()
        app.click("Crop")
        fun dragTopLeft(by: Float) {
            // Drags from 4 px inside the cell's top-left corner diagonally by the given amount.
            rule.onNodeWithContentDescription("Video 1").performTouchInput { swipe(topLeft + Offset(4f, 4f), topLeft + Offset(4f + by, 4f + by)) }
            rule.waitForIdle()
        }
        dragTopLeft(80f)
        val dragged = app.project.cells[0].cropLeft
        assertTrue(dragged > 0f)
        app.click("Reset crop")
        with(app.project.cells[0]) { assertEquals(listOf(0f, 0f, 1f, 1f), listOf(cropLeft, cropTop, cropRight, cropBottom)) }

        // The next drag starts from the reset rectangle, not from the one dragged before.
        dragTopLeft(40f)
        // A 40 px drag after the reset gives a positive crop, but one smaller than 90 % of the 80
        // px drag, which shows it started from the reset rectangle.
        assertTrue(app.project.cells[0].cropLeft in 0.001f..dragged * 0.9f)
    }

    @Test
    fun filterPanelSetsAndClearsTheFilter() {
        openSideBySide()
        app.click("Filter")
        app.clickScrolled("Noir")
        assertEquals("noir", app.project.cells[0].filterPresetId)
        // Choosing Original clears the filter to null instead of storing an id.
        app.clickScrolled("Original")
        assertNull(app.project.cells[0].filterPresetId)
    }

    @Test
    fun musicPanelChoosesAdjustsAndRemovesTheTrack() {
        openSideBySide()
        app.click("Music")
        app.click("Choose music")
        // The driver's video helper also serves as an audio file whose duration is registered.
        val track = app.video("song.m4a", 30_000)
        app.answerPicker(track)
        // The music URI is set as soon as the picker answers, with no wait.
        assertEquals(track, app.project.musicUri)
        slide("Music volume", 0.5f)
        // Both fades start on, and each tap turns one off, as the assertions below show.
        app.click("Fade in")
        app.click("Fade out")
        with(app.project) {
            assertEquals(0.5f, musicVolume)
            assertEquals(false, musicFadeIn)
            assertEquals(false, musicFadeOut)
        }
        rule.onNodeWithText("Remove music").performScrollTo().performClick()
        assertNull(app.project.musicUri)
    }

    @Test
    fun adjustPanelSetsMuteVolumeSpeedAndRotation() {
        openSideBySide()
        app.click("Adjust")
        app.click("Mute")
        slide("Volume", 1.5f)
        // Speed is chosen from chips labelled by multiplier.
        app.click("2.0x")
        slide("Rotation", 90f)
        with(app.project.cells[0]) {
            assertTrue(isMuted)
            assertEquals(1.5f, volumeScale)
            assertEquals(2f, speedMultiplier)
            assertEquals(90f, rotationDegrees)
        }
        // Resetting the transform returns the rotation to 0.
        rule.onNodeWithText("Reset transform").performScrollTo().performClick()
        assertEquals(0f, app.project.cells[0].rotationDegrees)
    }

    @Test
    fun ratioPanelSetsTheOutputRatio() {
        openSideBySide()
        app.click("Ratio")
        app.click("9:16")
        // Choosing 9:16 sets the project's portrait output ratio.
        assertEquals(AspectRatio.PORTRAIT_9_16, app.project.outputAspectRatio)
    }
}
