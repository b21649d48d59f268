/*
 * Holds a fixed set of arguments for toolBarButtonContent and replays them whenever invoked
 * with a Composer and an Int, so the call can be made later.
 */
package com.gartetra.videocollagemaker.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

class ToolBarButton(
  val vector: ImageVector,
  val label: String,
  val onClick: () -> Unit,
  val modifier: Modifier,
  val color: Long,
  val size: Int,
  val index: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // The stored fields go first, followed by the Composer and Int received at call time, matching
    // the parameter order of toolBarButtonContent.
    toolBarButtonContent(vector, label, onClick, modifier, color, size,
        index, composer, changed)
  }
}
