/*
 * Drives the app from its start the way a person would: taps by the words on screen, answers the
 * system pickers that the app opens, and moves the main looper's clock on for work that waits.
 * Videos are small files in the cache whose duration Robolectric's MediaMetadataRetriever reports.
 */
package com.gartetra.videocollagemaker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.gartetra.videocollagemaker.ui.editor.CollageViewModel
import java.io.File
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

class AppDriver(private val rule: AppRule) {
    val activity: ComponentActivity get() = rule.activity

    /** The view model that the nav graph shares, read from the activity as hiltViewModel() does. */
    val viewModel: CollageViewModel get() = ViewModelProvider(activity)[CollageViewModel::class.java]

    val project get() = viewModel.project.value

    fun video(name: String, durationMs: Long): Uri {
        val file = File(activity.cacheDir, name).apply { writeBytes(ByteArray(256) { it.toByte() }) }
        val uri = Uri.fromFile(file)
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(activity, uri),
            MediaMetadataRetriever.METADATA_KEY_DURATION,
            durationMs.toString()
        )
        return uri
    }

    fun click(text: String) {
        rule.onNode(hasText(text) and hasClickAction()).performClick()
        rule.waitForIdle()
    }

    /** Scrolls the clickable [text] into view first, for controls in a scrolling row or form. */
    fun clickScrolled(text: String) =
        rule.onNode(hasText(text) and hasClickAction()).performScrollTo().apply { performClick() }

    /** Answers the picker that the app opened last with [uris], as the system picker does. */
    fun answerPicker(vararg uris: Uri) {
        val started = shadowOf(activity).nextStartedActivityForResult
        val data = Intent().apply {
            data = uris.first()
            clipData = ClipData.newRawUri(null, uris.first()).also { clip ->
                uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
            }
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        rule.waitForIdle()
    }

    fun chooseLayout(name: String) {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        rule.onNodeWithText(name).performClick()
        rule.waitForIdle()
    }

    /** From Home: chooses the layout, picks [uris] and opens the editor once their durations are read. */
    fun openEditor(layoutName: String, vararg uris: Uri) {
        chooseLayout(layoutName)
        click("Pick Videos")
        answerPicker(*uris)
        click("Done")
        waitUntil { project.cells.take(uris.size).all { it.videoDurationMs > 0 } }
    }

    /** Moves the main looper on in 100 ms steps until [condition] holds, for at most 60 s of its time. */
    fun waitUntil(condition: () -> Boolean) {
        repeat(600) {
            rule.waitForIdle()
            if (condition()) return
            Thread.sleep(5)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        error("condition not met; export result: ${viewModel.exportResult.value}")
    }
}
