/*
 * Holds the collage editor's state as three StateFlows: the project, the selected cell index and
 * the export status. Every edit builds a new CollageProject with copy rather than changing it in
 * place, and all per-cell edits go through updateCell, which swaps one CellState in a copied list.
 * Choosing a video stores its Uri at once and fills in its duration later from a background
 * metadata read. startExport hands the current project to the export engine and reports progress,
 * success or failure through exportResult.
 */
package com.gartetra.videocollagemaker.ui.editor

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gartetra.videocollagemaker.domain.engine.VideoExportEngine
import com.gartetra.videocollagemaker.domain.model.AspectRatio
import com.gartetra.videocollagemaker.domain.model.CellState
import com.gartetra.videocollagemaker.domain.model.CollageProject
import com.gartetra.videocollagemaker.domain.model.DurationSyncMode
import com.gartetra.videocollagemaker.domain.model.Layout
import com.gartetra.videocollagemaker.domain.model.Layouts
import com.gartetra.videocollagemaker.domain.model.OutputResolution
import com.gartetra.videocollagemaker.domain.util.VideoMetadataHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CollageViewModel @Inject constructor(
    private val exportEngine: VideoExportEngine,
    private val metadataHelper: VideoMetadataHelper
) : ViewModel() {

    /**
     * Starts from defaultProject, so the editor always has a layout and matching cells before
     * initProject is called.
     */
    private val _project = MutableStateFlow(defaultProject())
    val project: StateFlow<CollageProject> = _project.asStateFlow()

    private val _selectedCellIndex = MutableStateFlow(0)
    val selectedCellIndex: StateFlow<Int> = _selectedCellIndex.asStateFlow()

    private val _exportResult = MutableStateFlow<ExportResult>(ExportResult.Idle)
    val exportResult: StateFlow<ExportResult> = _exportResult.asStateFlow()

    /** Initialize project with a fresh layout */
    fun initProject(layout: Layout) {
        // Replaces the whole project, so music, border, background and output settings go back to
        // the values CollageProject gets when only layout and cells are passed.
        _project.value = CollageProject(
            layout = layout,
            cells = List(layout.cellCount) { CellState(index = it) }
        )
        _selectedCellIndex.value = 0
        _exportResult.value = ExportResult.Idle
    }

    /** Called when a video is selected for a cell */
    fun setCellUri(index: Int, uri: Uri) {
        // Source duration is 0 and the trim end is Long.MAX_VALUE until the metadata read below
        // finishes.
        updateCell(index) {
            it.copy(
                uri = uri,
                videoDurationMs = 0L,
                trimStartMs = 0L,
                trimEndMs = Long.MAX_VALUE
            )
        }
        // If getInfo throws or returns null, the coroutine ends and the cell keeps the values set
        // above. Otherwise the trim end becomes the full duration, so a 12000 ms clip is trimmed
        // to 0..12000; a duration of 0 (unknown) keeps the trim end at Long.MAX_VALUE. The values
        // go to the cell that still awaits this Uri's read, wherever a swap or a layout change
        // has put it, and to none if it is gone.
        viewModelScope.launch(Dispatchers.IO) {
            val info = runCatching { metadataHelper.getInfo(uri) }.getOrNull() ?: return@launch
            _project.update { proj ->
                proj.copy(cells = proj.cells.map {
                    if (it.uri != uri || it.videoDurationMs != 0L) it
                    else it.copy(
                        videoDurationMs = info.durationMs,
                        trimEndMs = if (info.durationMs > 0L) info.durationMs else Long.MAX_VALUE
                    )
                })
            }
        }
    }

    fun setCellTrim(index: Int, startMs: Long, endMs: Long) {
        updateCell(index) { it.copy(trimStartMs = startMs, trimEndMs = endMs) }
    }

    fun setCellZoom(index: Int, zoom: Float) {
        updateCell(index) {
            // Zoom stays between 1 and 5: a value of 7 is stored as 5, and 0.5 becomes 1, which
            // also clears the pan.
            val clamped = zoom.coerceIn(1f, 5f)
            // Reset pan if zooming out to 1
            if (clamped <= 1f) it.copy(zoom = clamped, panX = 0f, panY = 0f)
            else it.copy(zoom = clamped)
        }
    }

    fun setCellPan(index: Int, panX: Float, panY: Float) {
        updateCell(index) { it.copy(panX = panX, panY = panY) }
    }

    fun setCellRotation(index: Int, degrees: Float) {
        // A rotation of 270 is stored as 180.
        updateCell(index) { it.copy(rotationDegrees = degrees.coerceIn(-180f, 180f)) }
    }

    fun resetCellTransform(index: Int) {
        updateCell(index) { it.copy(zoom = 1f, panX = 0f, panY = 0f, rotationDegrees = 0f) }
    }

    fun setCellMute(index: Int, muted: Boolean) {
        updateCell(index) { it.copy(isMuted = muted) }
    }

    fun setCellVolume(index: Int, volume: Float) {
        // Volume is kept between 0 and 2, so 3.0 is stored as 2.0.
        updateCell(index) { it.copy(volumeScale = volume.coerceIn(0f, 2f)) }
    }

    fun setCellSpeed(index: Int, speed: Float) {
        updateCell(index) { it.copy(speedMultiplier = speed) }
    }

    fun setCellCrop(index: Int, left: Float, top: Float, right: Float, bottom: Float) {
        updateCell(index) { it.copy(cropLeft = left, cropTop = top, cropRight = right, cropBottom = bottom) }
    }

    fun resetCellCrop(index: Int) {
        // Sets the left and top edges to 0 and the right and bottom edges to 1.
        updateCell(index) { it.copy(cropLeft = 0f, cropTop = 0f, cropRight = 1f, cropBottom = 1f) }
    }

    fun setCellFilter(index: Int, filterId: String?) {
        updateCell(index) { it.copy(filterPresetId = filterId) }
    }

    fun selectCell(index: Int) { _selectedCellIndex.value = index }

    fun swapCells(a: Int, b: Int) = _project.update { proj ->
        val cells = proj.cells.toMutableList()
        // Each moved cell has its index set to its new slot, so CellState.index keeps matching its
        // list position. For example, swapping 0 and 2 puts the old cell 2 at slot 0 with index 0.
        val tmp = cells[a]; cells[a] = cells[b].copy(index = a); cells[b] = tmp.copy(index = b)
        proj.copy(cells = cells)
    }

    fun updateLayout(layout: Layout) {
        val existingCells = _project.value.cells
        // Keeps cells by position: going from 4 cells to 2 drops cells 2 and 3, and going from 2
        // to 4 adds blank cells at 2 and 3.
        val newCells = List(layout.cellCount) { i ->
            existingCells.getOrElse(i) { CellState(index = i) }
        }
        _project.update { it.copy(layout = layout, cells = newCells) }
    }

    fun updateAspectRatio(ratio: AspectRatio) = _project.update { it.copy(outputAspectRatio = ratio) }

    fun updateBorder(widthDp: Float, colorHex: Long) =
        _project.update { it.copy(borderWidthDp = widthDp, borderColor = colorHex) }

    fun updateCornerRadius(radiusDp: Float) =
        _project.update { it.copy(cornerRadiusDp = radiusDp) }

    fun updateBackground(colorHex: Long, uri: Uri? = null) =
        _project.update { it.copy(backgroundColorHex = colorHex, backgroundUri = uri) }

    /**
     * Passing only a Uri also resets the start to 0, the volume to 1 and turns both fades on.
     */
    fun updateMusic(uri: Uri?, startMs: Long = 0L, volume: Float = 1f, fadeIn: Boolean = true, fadeOut: Boolean = true) =
        _project.update { it.copy(musicUri = uri, musicStartMs = startMs, musicVolume = volume, musicFadeIn = fadeIn, musicFadeOut = fadeOut) }

    /**
     * Clears the track and puts back the same defaults that updateMusic uses.
     */
    fun removeMusic() = _project.update { it.copy(musicUri = null, musicStartMs = 0L, musicVolume = 1f, musicFadeIn = true, musicFadeOut = true) }

    fun setMusicVolume(volume: Float) = _project.update { it.copy(musicVolume = volume.coerceIn(0f, 2f)) }

    fun setMusicFadeIn(fadeIn: Boolean) = _project.update { it.copy(musicFadeIn = fadeIn) }

    fun setMusicFadeOut(fadeOut: Boolean) = _project.update { it.copy(musicFadeOut = fadeOut) }

    fun updateDurationSync(mode: DurationSyncMode) =
        _project.update { it.copy(durationSyncMode = mode) }

    fun updateOutputResolution(res: OutputResolution) =
        _project.update { it.copy(outputResolution = res) }

    fun updateTargetSize(sizeMb: Int?) =
        _project.update { it.copy(targetSizeMb = sizeMb) }

    /**
     * Lets the UI set the status directly, for example back to Idle after showing a result.
     */
    fun setExportResult(result: ExportResult) {
        _exportResult.value = result
    }

    fun startExport() {
        // While the status is InProgress, a repeated call returns without starting a second
        // export.
        if (_exportResult.value is ExportResult.InProgress) return
        viewModelScope.launch {
            _exportResult.value = ExportResult.InProgress(0)
            try {
                // The engine gets the project value read at this moment. Each progress callback
                // replaces the status with a new InProgress carrying that percentage.
                val outputUri = exportEngine.export(_project.value) { pct ->
                    _exportResult.value = ExportResult.InProgress(pct)
                }
                _exportResult.value = ExportResult.Success(outputUri)
            } catch (e: Exception) {
                // Any Exception ends as Failure, and "Unknown error" is used when the exception
                // has no message.
                _exportResult.value = ExportResult.Failure(e.message ?: "Unknown error")
            }
        }
    }

    /**
     * MutableStateFlow.update may run its lambda more than once if another update happens at the
     * same time, so block should only derive the new cell from the old one. An index outside the
     * list throws IndexOutOfBoundsException.
     */
    private fun updateCell(index: Int, block: (CellState) -> CellState) {
        _project.update { proj ->
            val cells = proj.cells.toMutableList()
            cells[index] = block(cells[index])
            proj.copy(cells = cells)
        }
    }

    private fun defaultProject(): CollageProject {
        // first throws NoSuchElementException if Layouts.all has no layout with id grid_4.
        val layout = Layouts.all.first { it.id == "grid_4" }
        return CollageProject(
            layout = layout,
            cells = List(layout.cellCount) { CellState(index = it) }
        )
    }
}
