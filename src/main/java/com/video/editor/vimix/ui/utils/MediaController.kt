/*
 * Links a Player to a controller view made of play and pause buttons, a seek bar and elapsed and
 * total time labels. Assigning a player attaches a playback listener, a seek handler and button
 * clicks. While the player is playing, a coroutine in the given scope refreshes the labels and bar
 * every UPDATE_INTERVAL, and it is cancelled when playback stops.
 */
package com.video.editor.vimix.ui.utils

import android.view.View
import android.widget.SeekBar
import com.google.android.exoplayer2.Player
import com.video.editor.vimix.databinding.ViewMediaControllerBinding
import com.video.editor.vimix.extensions.asDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MediaController(private val scope: CoroutineScope, internal val binding: ViewMediaControllerBinding) {

    /**
     * Each non-null assignment runs setupPlayer, which adds a listener to that player and replaces
     * the view's seek and click handlers.
     */
    var player: Player? = null
        set(value) {
            field = value
            value?.let { setupPlayer(it) }
        }

    private lateinit var progressUpdateJob: Job
    private fun setupPlayer(player: Player) {
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                binding.btnPlay.visibility = if (isPlaying) View.INVISIBLE else View.VISIBLE
                binding.btnPause.visibility = if (isPlaying) View.VISIBLE else View.INVISIBLE
                if (isPlaying) {
                    startProgressUpdate()
                } else {
                    stopProgressUpdate()
                }
            }
        })

        binding.timeLine.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Progress counts thousandths of the duration, so progress 250 on an 80000 ms clip
                // seeks to 20000 ms.
                player.seekTo(((binding.timeLine.progress.toDouble() / 1000) * player.duration).toLong())
            }
        })

        binding.btnPlay.setOnClickListener {
            player.play()
        }
        binding.btnPause.setOnClickListener {
            player.pause()
        }
    }

    private fun startProgressUpdate() {
        // The loop runs on IO but switches to Main for every update, because views may only be
        // changed on the UI thread. The delay is where cancellation takes effect.
        progressUpdateJob = scope.launch(Dispatchers.IO) {
            while (true) {
                withContext(Dispatchers.Main) {
                    player?.let {
                        binding.passedTime.text = it.currentPosition.asDuration()
                        binding.totalTime.text = it.duration.asDuration()
                        // Maps the position onto 0..1000, so 30000 ms of 120000 ms gives 250.
                        binding.timeLine.progress = ((it.currentPosition.toFloat() / it.duration) * 1000).toInt()
                    }
                }
                delay(UPDATE_INTERVAL)
            }
        }
    }
    
    fun stopProgressUpdate() {
        // The initialization check covers a stop that comes before any start, because reading an
        // unset lateinit throws.
        if(::progressUpdateJob.isInitialized && progressUpdateJob.isActive) {
            progressUpdateJob.cancel()
        }
    }

    companion object {
        private const val UPDATE_INTERVAL = 500L // Update progress every 500ms
    }
}
