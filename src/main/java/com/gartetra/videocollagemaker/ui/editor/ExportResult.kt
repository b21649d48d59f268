/*
 * Represents the export states: idle, running with a percentage, finished with an output Uri, or
 * failed with a message.
 */
package com.gartetra.videocollagemaker.ui.editor

import android.net.Uri

sealed class ExportResult {
  data class InProgress(val progressPercent: Int) : ExportResult()
  data class Success(val outputUri: Uri) : ExportResult()
  data class Failure(val message: String) : ExportResult()
  data object Idle : ExportResult()
}
