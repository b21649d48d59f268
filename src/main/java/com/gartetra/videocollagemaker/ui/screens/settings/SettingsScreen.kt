/*
 * Shows what the app holds about itself, its name and maker, under a top bar whose back arrow
 * returns to whatever opened it.
 */
package com.gartetra.videocollagemaker.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.gartetra.videocollagemaker.R
import com.gartetra.videocollagemaker.ui.components.AppTopBar
import com.gartetra.videocollagemaker.ui.components.GlassCard
import com.gartetra.videocollagemaker.ui.theme.TextSecondary

/**
 * Has no state and no actions besides back; the top bar's callback is the only way off the screen.
 */
@Composable
fun SettingsScreen(onBackClick: () -> Unit) {
    // The card takes the scaffold's padding first and then 24 dp of its own, so it clears the top
    // bar and keeps a margin on every side.
    Scaffold(topBar = { AppTopBar(stringResource(R.string.settings), onBackClick) }) { innerPadding ->
        GlassCard(Modifier.padding(innerPadding).padding(24.dp).fillMaxWidth()) {
            Column {
                // The app's name sits above the maker line, which is drawn in the secondary grey.
                Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.by_gartetra), color = TextSecondary)
            }
        }
    }
}
