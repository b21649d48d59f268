/*
 * The export form, an export through to Result, and a failed export, driven from the app's start.
 */
package com.gartetra.videocollagemaker

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.media3.common.util.Size
import com.gartetra.videocollagemaker.domain.model.AspectRatio
import com.gartetra.videocollagemaker.domain.model.DurationSyncMode
import com.gartetra.videocollagemaker.domain.model.OutputResolution
import com.gartetra.videocollagemaker.domain.model.TargetFileSize
import com.gartetra.videocollagemaker.stubs.ShadowTransformer
import com.gartetra.videocollagemaker.ui.editor.ExportResult
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 360 × 800 dp screen, on which the export form's chips have to be scrolled into view.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ExportTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule)

    @Test
    fun formChipsChangeTheProjectAndStartWaitsForEveryCell() {
        // Opens the two-cell layout with only the first cell filled.
        app.openEditor("Side by Side", app.video("a.mp4", 6_000))
        app.click("Export")
        // While a cell has no video, the start button carries this label and is disabled.
        rule.onNodeWithText("Add videos to all cells first").performScrollTo().assertIsNotEnabled()

        // Goes back to the editor and fills cell 1 through the view model instead of the picker.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.waitForIdle()
        app.viewModel.setCellUri(1, app.video("b.mp4", 9_000))
        // Reopens the form; the statement that follows scrolls to every label of all four option
        // enums and fails if any of them has no clickable node.
        app.click("Export")
        (OutputResolution.entries.map { it.label } + AspectRatio.entries.map { it.label } +
            DurationSyncMode.entries.map { it.label } + TargetFileSize.entries.map { it.label })
            .forEach { rule.onNode(hasText(it) and hasClickAction()).performScrollTo() }
        // Each chip becomes selected when clicked and writes its value into the project, which is
        // checked below.
        app.clickScrolled("1080p").assertIsSelected()
        app.clickScrolled("4:5").assertIsSelected()
        app.clickScrolled("Loop to longest").assertIsSelected()
        app.clickScrolled("25 MB").assertIsSelected()
        with(app.project) {
            assertEquals(OutputResolution.FHD_1080, outputResolution)
            assertEquals(AspectRatio.PORTRAIT_4_5, outputAspectRatio)
            assertEquals(DurationSyncMode.LONGEST, durationSyncMode)
            // The 25 MB chip sets the limit as a plain megabyte count.
            assertEquals(25, targetSizeMb)
        }
        // No limit clears targetSizeMb back to null.
        app.clickScrolled("No limit")
        assertEquals(null, app.project.targetSizeMb)
        // Once every cell has a video, the button carries the start label.
        rule.onNodeWithText("Start Export").performScrollTo().assertExists()
    }

    @Test
    fun exportRendersSavesAndOpensResult() {
        // Inputs of 6 s and 9 s, with a 30 s track added as music below.
        app.openEditor("Side by Side", app.video("a.mp4", 6_000), app.video("b.mp4", 9_000))
        app.click("Music")
        app.click("Choose music")
        app.answerPicker(app.video("song.m4a", 30_000))
        app.click("Export")
        app.click("Start Export")
        // ShadowTransformer reports 50 % for its first 300 ms step, so this label has to appear
        // before Share does.
        app.waitUntil { rule.onAllNodes(hasText("Exporting… 50%")).fetchSemanticsNodes().isNotEmpty() }
        app.waitUntil { rule.onAllNodes(hasText("Share")).fetchSemanticsNodes().isNotEmpty() }

        val composition = ShadowTransformer.lastComposition!!
        // One sequence per video cell, plus one for the music.
        assertEquals(3, composition.sequences.size)
        // The project's default settings give a 720 × 720 output.
        assertEquals(Size(720, 720), composition.videoCompositorSettings.getOutputSize(emptyList()))
        val left = composition.videoCompositorSettings.getOverlaySettings(0, 0)
        // Input 0, the left cell, is scaled to half the width and the full height.
        assertEquals(0.5f to 1f, left.scale.first to left.scale.second)
        // An anchor of x -0.5 centres the cell in the left half of the -1 to 1 frame, and y 0
        // centres it vertically.
        assertEquals(-0.5f, left.backgroundFrameAnchor.first, 0f)
        assertEquals(0f, left.backgroundFrameAnchor.second, 0f)
        val clipEnds = composition.sequences.take(2).map { it.editedMediaItems.single().mediaItem.clippingConfiguration.endPositionMs }
        // Both videos end at 6 s, the length of the shorter input.
        assertEquals(listOf(6_000L, 6_000L), clipEnds)
        // The music sequence keeps only its audio.
        assertEquals(true, composition.sequences[2].editedMediaItems.single().removeVideo)

        // The last MediaStore insert is the saved export.
        val insert = shadowOf(rule.activity.contentResolver).insertStatements.last()
        assertEquals("Movies/VideoCollageMaker", insert.contentValues.getAsString(MediaStore.Video.Media.RELATIVE_PATH))
        app.click("Share")
        val chooser = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("video/mp4", send.type)
        val shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The shared Uri is the inserted collection Uri followed by one more path segment.
        assertEquals(insert.uri, Uri.parse(shared.toString().substringBeforeLast('/')))

        // Done leaves Result for the home screen.
        app.click("Done")
        rule.onNodeWithText("New Collage").assertExists()
    }

    @Test
    fun anInputThatCannotBeOpenedShowsTheFailureCard() {
        // The file exists while the editor reads it, and is deleted before the export opens it.
        val gone = app.video("gone.mp4", 5_000)
        app.openEditor("Side by Side", gone, app.video("b.mp4", 5_000))
        File(gone.path!!).delete()
        app.click("Export")
        app.click("Start Export")
        // ShadowTransformer fails to open the deleted file and reports an error, which the view
        // model turns into a Failure.
        app.waitUntil { app.viewModel.exportResult.value is ExportResult.Failure }

        rule.onNodeWithText("Export failed").assertExists()
        // The card shows the Failure's message word for word.
        rule.onNodeWithText((app.viewModel.exportResult.value as ExportResult.Failure).message).assertExists()
        app.click("Done")
        // Done on the failure card leaves the user on the export form, where the export can be
        // started again.
        rule.onNodeWithText("Start Export").performScrollTo().assertExists()
    }
}
