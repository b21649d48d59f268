/*
 * Scales 16-bit PCM samples by a per-frame gain, so audio fades in from silence at the start and
 * out to silence at the end of a known total duration. onConfigure chooses between passthrough and
 * fading, and it sizes the fade from the sample rate. queueInput then copies or rescales each
 * buffer, while processedFrames tracks the absolute frame position that gainForFrame reads.
 * onReset rewinds that counter and clears passthrough, so onConfigure must run again before
 * further input.
 */
package com.gartetra.videocollagemaker.domain.engine

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Ramps 16-bit-PCM audio up from silence when [fadeIn] is set and/or down to silence when
 * [fadeOut] is set, relative to a fixed total output duration. Passes through any
 * non-PCM_16BIT format, or any input when neither fade is enabled, unchanged.
 */
class FadeAudioProcessor(
    private val totalDurationUs: Long,
    private val fadeIn: Boolean,
    private val fadeOut: Boolean
) : BaseAudioProcessor() {

    private var channelCount: Int = 2
    private var totalFrames: Long = 0
    private var fadeFrames: Long = 0
    private var processedFrames: Long = 0
    private var passthrough: Boolean = false

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat {
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT || (!fadeIn && !fadeOut)) {
            passthrough = true
            return inputAudioFormat
        }
        passthrough = false
        channelCount = inputAudioFormat.channelCount
        // For example, 10 s at 48 kHz gives 10_000_000 * 48_000 / 1_000_000 = 480_000 frames.
        totalFrames = (totalDurationUs * inputAudioFormat.sampleRate) / 1_000_000L
        // The fade lasts at most 1.5 s and at most a third of the whole clip.
        fadeFrames = (inputAudioFormat.sampleRate * 3L / 2L).coerceAtMost((totalFrames / 3).coerceAtLeast(1L))
        processedFrames = 0
        return inputAudioFormat
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (passthrough) {
            val length = inputBuffer.remaining()
            if (length == 0) return
            replaceOutputBuffer(length).put(inputBuffer).flip()
            return
        }
        val bytesPerFrame = channelCount * 2 // 16-bit PCM
        val frameCount = inputBuffer.remaining() / bytesPerFrame
        if (frameCount == 0) return

        val out = replaceOutputBuffer(frameCount * bytesPerFrame).order(ByteOrder.LITTLE_ENDIAN)
        inputBuffer.order(ByteOrder.LITTLE_ENDIAN)
        for (frame in 0 until frameCount) {
            val gain = gainForFrame(processedFrames + frame)
            repeat(channelCount) {
                val sample = inputBuffer.getShort()
                val scaled = (sample * gain).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                out.putShort(scaled.toShort())
            }
        }
        processedFrames += frameCount
        out.flip()
    }

    private fun gainForFrame(frame: Long): Float {
        var gain = 1f
        if (fadeIn && frame < fadeFrames) {
            // Frame 0 gets gain 0, and the gain rises linearly to 1 at fadeFrames.
            gain *= frame.toFloat() / fadeFrames.toFloat()
        }
        if (fadeOut && totalFrames > 0) {
            val distanceFromEnd = totalFrames - frame
            // The frame just before totalFrames has distance 1, so it is nearly silent. Frames
            // past totalFrames give a negative distance and keep their gain.
            if (distanceFromEnd in 0 until fadeFrames) {
                gain *= distanceFromEnd.toFloat() / fadeFrames.toFloat()
            }
        }
        return gain.coerceIn(0f, 1f)
    }

    override fun onReset() {
        processedFrames = 0
        passthrough = false
    }
}
