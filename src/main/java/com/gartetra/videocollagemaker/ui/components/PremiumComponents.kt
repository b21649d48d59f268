/*
 * The app's shared building blocks, drawn in the brand colours of ui.theme: a translucent card, a
 * gradient button and chip, a section label, the top bar every screen uses, and the tool-bar
 * button that ToolBarButton replays into a Composer.
 */
package com.gartetra.videocollagemaker.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartetra.videocollagemaker.ui.theme.TextSecondary
import com.gartetra.videocollagemaker.ui.theme.brandMagenta
import com.gartetra.videocollagemaker.ui.theme.brandViolet

private val brandGradient = Brush.horizontalGradient(listOf(brandViolet, brandMagenta))
private val DisabledFill = Color(0xFF3A3645)

@Composable
fun GlassCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(20.dp))
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/** A disabled button is filled grey with grey text and ignores taps. */
@Composable
fun GradientButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (enabled) brandGradient else SolidColor(DisabledFill))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = if (enabled) Color.White else TextSecondary, fontWeight = FontWeight.SemiBold)
    }
}

/** The selected chip is filled with the brand gradient; the others are outlined. */
@Composable
fun GradientChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(50)
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) brandGradient else SolidColor(Color.Transparent))
            .border(1.dp, if (selected) Color.Transparent else TextSecondary, shape)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = if (selected) Color.White else TextSecondary)
    }
}

@Composable
fun SectionHeader(text: String) {
    Text(
        text.uppercase(),
        color = TextSecondary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium
    )
}

/** The top bar of every screen; the back arrow shows only when there is somewhere to go back to. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    onBackClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    TopAppBar(
        title = { Text(title, fontWeight = FontWeight.Bold) },
        navigationIcon = {
            if (onBackClick != null) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            }
        },
        actions = actions
    )
}

/**
 * Draws one tool-bar button into [composer]: the icon, [size] dp wide, over its label, both in
 * [color] (an ARGB value such as 0xFF8B5CF6); [index] keys the button by its place in the bar.
 */
fun toolBarButtonContent(
    vector: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier,
    color: Long,
    size: Int,
    index: Int,
    composer: Composer,
    changed: Int
) {
    val button: @Composable () -> Unit = {
        key(index) {
            Column(
                modifier = modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(role = Role.Tab, onClick = onClick)
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(vector, contentDescription = null, tint = Color(color), modifier = Modifier.size(size.dp))
                Text(label, color = Color(color), style = MaterialTheme.typography.labelSmall)
            }
        }
    }
    // A composable lambda is, once compiled, a function of the Composer and the change flags.
    @Suppress("UNCHECKED_CAST")
    (button as (Composer, Int) -> Unit)(composer, changed)
}
