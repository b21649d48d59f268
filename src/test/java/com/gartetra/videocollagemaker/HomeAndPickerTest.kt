/*
 * Home, Settings and the picker, driven from the app's start.
 */
package com.gartetra.videocollagemaker

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeAndPickerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule)

    @Test
    fun choosingALayoutOpensThePickerForItsCells() {
        // Picking a layout creates one empty cell for each of its places and opens the picker.
        app.chooseLayout("3 Columns")

        assertEquals("split_3h", app.project.layout.id)
        assertEquals(3, app.project.cells.size)
        assertTrue(app.project.cells.all { it.uri == null })
        rule.onNodeWithText("No videos selected").assertIsDisplayed()
        // Done does not appear until a video has been picked.
        rule.onAllNodes(hasText("Done")).assertCountEquals(0)
        app.click("Pick Videos")
        // The picker request asks for at most one video per cell, here three.
        val request = org.robolectric.Shadows.shadowOf(app.activity).nextStartedActivityForResult.intent
        assertEquals(3, request.getIntExtra(android.provider.MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
        assertEquals("video/*", request.type)
    }

    @Test
    fun settingsOpensFromHomeAndBackReturns() {
        rule.onNodeWithContentDescription("Settings").performClick()
        // The settings screen is shown and the home screen is not.
        rule.onNodeWithText("by Gartetra").assertIsDisplayed()
        rule.onAllNodes(hasText("New Collage")).assertCountEquals(0)

        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("New Collage").assertIsDisplayed()
    }

    @Test
    fun pickedVideosFillTheCellsInOrderWithTheirDurations() {
        val first = app.video("first.mp4", 8_000)
        val second = app.video("second.mp4", 12_500)
        app.chooseLayout("Side by Side")
        app.click("Pick Videos")
        // The picker answers with both Uris in this order.
        app.answerPicker(first, second)

        rule.onAllNodesWithContentDescription("Video 1").assertCountEquals(1)
        rule.onAllNodesWithContentDescription("Video 2").assertCountEquals(1)
        app.click("Done")
        // Durations are read after Done, so this waits until every cell has a positive one.
        app.waitUntil { app.project.cells.all { it.videoDurationMs > 0 } }

        val cells = app.project.cells
        assertEquals(listOf(first, second), cells.map { it.uri })
        assertEquals(listOf(8_000L, 12_500L), cells.map { it.videoDurationMs })
        // trimEndMs starts at each video's full duration.
        assertEquals(listOf(8_000L, 12_500L), cells.map { it.trimEndMs })
        rule.onNodeWithText("Export").assertIsDisplayed()
    }
}
