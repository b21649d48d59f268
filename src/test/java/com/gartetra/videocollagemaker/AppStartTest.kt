/*
 * Starts the app as the launcher would and checks what the start sets up: the export notification
 * channel, named from its strings, and Home with every layout.
 */
package com.gartetra.videocollagemaker

import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.assertIsDisplayed
import com.gartetra.videocollagemaker.domain.model.Layouts
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startRegistersTheExportChannelAndShowsEveryLayout() {
        val manager = rule.activity.getSystemService(NotificationManager::class.java)!!
        val channel = manager.getNotificationChannel(VideoCollageMakerApp.EXPORT_CHANNEL_ID)
        assertEquals("Video export", channel.name)

        rule.onNodeWithText("New Collage").assertIsDisplayed()
        Layouts.all.forEach { layout ->
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(layout.name))
            rule.onNodeWithText(layout.name).assertIsDisplayed()
        }
    }
}
