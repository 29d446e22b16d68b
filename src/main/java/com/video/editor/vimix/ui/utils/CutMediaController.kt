/*
 * Drives the audio-cut dialog: it plays a clip, draws its waveform and lets the user pick a start
 * offset by scrolling. playAudio replaces any earlier player, reads the clip duration, places the
 * end marker and hooks scrolling to setCurrentOffset before starting the polling loop. Every 500
 * ms the loop updates the waveform progress and the play/pause buttons. It also seeks back to
 * currentOffset once playback passes currentOffset plus requiredLength, so only the chosen range
 * plays.
 */
package com.video.editor.vimix.ui.utils

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import com.video.editor.vimix.databinding.DialogAudioCutBinding
import com.video.editor.vimix.extensions.asDuration
import com.video.editor.vimix.ui.widget.PlayerVisualizerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.internal.toLongOrDefault

class CutMediaController(private val scope: CoroutineScope, private val binding: DialogAudioCutBinding) {

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Checked with isInitialized before each cancel, since it stays unset until playAudio runs.
     */
    private lateinit var progressUpdateJob: Job
    /**
     * Milliseconds, because it is compared with MediaPlayer positions; the end-marker margin reads
     * it only when playAudio runs.
     */
    private var requiredLength: Long = 0L
    private var currentOffset: Long = 0L

    companion object {
        private const val UPDATE_INTERVAL = 500L
    }

    init {
        binding.btnPlay.setOnClickListener { mediaPlayer?.start() }
        binding.btnPause.setOnClickListener { mediaPlayer?.pause() }
    }

    fun getRequiredLength(): Long {
        return requiredLength
    }

    fun setRequiredLength(value: Long) {
        requiredLength = value
    }

    fun getCurrentOffset(): Long {
        return currentOffset
    }

    fun setCurrentOffset(value: Long) {
        currentOffset = value
        // Each scroll event lands here, so every scroll also seeks the player.
        mediaPlayer?.seekTo(currentOffset.toInt())
        binding.currentOffset.text = currentOffset.asDuration()
    }

    private fun startProgressUpdate() {
        // Cancels an earlier loop so that repeated playAudio calls keep a single poller.
        if (this::progressUpdateJob.isInitialized && progressUpdateJob.isActive) {
            progressUpdateJob.cancel()
        }
        progressUpdateJob = scope.launch(Dispatchers.IO) {
            // Refresh the waveform and buttons on the main thread, and loop playback within the selected range
            while (true) {
                withContext(Dispatchers.Main) {
                    mediaPlayer?.let {
                        // Both values are fractions of the clip; an offset of 15000 in a 60000 ms
                        // clip gives 0.25.
                        val offset = currentOffset.toFloat() / it.duration
                        val currentPos = it.currentPosition.toFloat() / it.duration
                        binding.waveform.updatePlayerPercent(offset, currentPos)
                        var isPlaying = it.isPlaying
                        // A position of 0 or 1 ms also counts as playing, so the pause button
                        // shows right at the start.
                        isPlaying = isPlaying || it.currentPosition <= 1
                        binding.btnPlay.visibility = if (!isPlaying) View.VISIBLE else View.INVISIBLE
                        binding.btnPause.visibility = if (isPlaying) View.VISIBLE else View.INVISIBLE
                        // With offset 10000 and length 30000, playback jumps back once it reaches
                        // 40000 ms, possibly up to one interval late.
                        if (it.currentPosition >= currentOffset + requiredLength) {
                            it.seekTo(currentOffset.toInt())
                        }
                    }
                }
                delay(UPDATE_INTERVAL)
            }
        }
    }

    fun playAudio(uri: Uri, bytes: ByteArray) {
        mediaPlayer?.stop()
        mediaPlayer?.release()

        mediaPlayer = MediaPlayer().apply {
            // Failures to open, prepare or start are swallowed, which leaves a non-null but
            // unusable player.
            runCatching {
                setDataSource(binding.root.context, uri)
                prepare()
                start()
            }
        }

        val metaRetriever = MediaMetadataRetriever()
        metaRetriever.setDataSource(binding.root.context, uri)
        val duration =
            metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrDefault(0)
                ?: 0L
        metaRetriever.release()

        binding.waveform.updateVisualizer(bytes, duration)

        // Whole seconds only: 30500 ms gives 30 × SECOND_WIDTH_DP converted to pixels.
        val margin = ((requiredLength/1000).toInt()) * binding.waveform.dp(PlayerVisualizerView.SECOND_WIDTH_DP)
        binding.endOffset.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).also {
                it.marginStart = margin
            }
        }
        // The end padding equals the marker's width, which is only known after layout.
        binding.endOffset.doOnLayout {
            binding.scroll.setPadding(
                binding.scroll.paddingLeft,
                binding.scroll.paddingTop,
                it.measuredWidth,
                binding.scroll.paddingBottom
            )
        }
        // Maps the scroll fraction to time: scrollX 300 of width 1200 in a 60000 ms clip gives
        // 15000 ms.
        binding.scroll.setOnScrollChangeListener { _, scrollX, _, _, _ ->
            setCurrentOffset(((scrollX.toFloat() / binding.waveform.measuredWidth) * duration).toLong())
        }
        // Resets without seeking, since the new player starts at 0.
        currentOffset = 0L
        binding.currentOffset.text = currentOffset.asDuration()

        // Started last, so the loop reads the new player and offset.
        startProgressUpdate()
    }

    /**
     * Does not cancel the progress loop; call stopProgressUpdate as well. A released controller
     * plays again through playAudio.
     */
    fun release() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /** True from release until playAudio builds the next player. */
    fun isReleased(): Boolean = mediaPlayer == null

    fun stopProgressUpdate() {
        if (this::progressUpdateJob.isInitialized && progressUpdateJob.isActive) {
            progressUpdateJob.cancel()
        }
    }
}
