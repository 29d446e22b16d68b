/*
 * Shows one video from its navigation arguments: Glide loads the preview image into an overlay,
 * and an ExoPlayer streams the url through the injected cache and loops it. setupUI creates the
 * player and setupListeners then attaches a listener to it, so that order must hold. The listener
 * switches the spinner and preview overlay from the player's loading and playing state. Lifecycle
 * callbacks pause on onPause, restart from zero on onResume and release on onDestroyView, after
 * which the nullable player turns every call into a no-op.
 */
package com.video.editor.vimix.ui.features.home

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.video.editor.vimix.R
import com.video.editor.vimix.databinding.FragmentVideoViewBinding
import com.video.editor.vimix.ui.base.BaseFragment
import org.koin.android.ext.android.inject

class VideoViewFragment : BaseFragment(R.layout.fragment_video_view) {

    /**
     * BIND attaches to the fragment's existing view instead of inflating one, so the binding is
     * only usable while that view exists.
     */
    private val binding: FragmentVideoViewBinding by viewBinding(CreateMethod.BIND)

    private val args by navArgs<VideoViewFragmentArgs>()

    /**
     * Resolved through Koin on first access, which happens in setupUI when the data source factory
     * is built.
     */
    private val simpleCache: SimpleCache by inject()

    /**
     * Null until setupUI builds it, and null again once onDestroyView releases it.
     */
    private var player: SimpleExoPlayer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupListeners()
    }

    private fun setupUI() {
        Glide.with(binding.preview)
            .load(args.preview)
            .addListener(object : RequestListener<Drawable> {

                override fun onResourceReady(
                    resource: Drawable, model: Any?, target: Target<Drawable>?,
                    dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    // Converting the height to float avoids integer division; 1920x1080 gives
                    // about 1.78 and takes the branch, while 1080x1920 gives 0.5625 and keeps the
                    // default layout.
                    val imageRatio = resource.intrinsicWidth / resource.intrinsicHeight.toFloat()

                    // Wide previews: pin player and preview above the horizontal padding
                    if (imageRatio > 0.8) {
                        // Cloning copies the root's current constraints, so applying the set
                        // changes only the two bottom connections below.
                        val set = ConstraintSet()
                        set.clone(binding.root)
                        set.connect(
                            binding.player.id,
                            ConstraintSet.BOTTOM,
                            binding.horizontalPadding.id,
                            ConstraintSet.TOP,
                            0
                        )
                        set.connect(
                            binding.preview.id,
                            ConstraintSet.BOTTOM,
                            binding.horizontalPadding.id,
                            ConstraintSet.TOP,
                            0
                        )
                        set.applyTo(binding.root)
                    }
                    // False lets Glide go on and put the drawable into the preview view.
                    return false
                }

                // True marks the failure as handled, so Glide does not pass it on to the target.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ) = true
            })
            .into(binding.preview)

        // A new player is built each time the view is created, pairing with the release in
        // onDestroyView.
        player = SimpleExoPlayer.Builder(requireContext())
            .build()
            .apply {
                val source = ProgressiveMediaSource.Factory(
                    CacheDataSource.Factory().apply {
                        setCache(simpleCache)
                        // Block-on-cache waits when the same content is locked in the cache rather
                        // than bypassing it; ignore-on-error falls back to upstream reads if the
                        // cache fails.
                        setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                        // Cache misses are fetched by a default data source whose user agent is
                        // built from the app name.
                        setUpstreamDataSourceFactory(
                            DefaultDataSourceFactory(
                                requireContext(),
                                Util.getUserAgent(requireContext(), requireContext().getString(R.string.app_name)),
                            )
                        )
                    }
                )
                    .createMediaSource(MediaItem.fromUri(Uri.parse(args.url)))

                setMediaSource(source)
                prepare()
                // The single item loops forever.
                repeatMode = Player.REPEAT_MODE_ALL
                // Playback starts by itself as soon as the player is ready.
                playWhenReady = true
            }

        binding.player.player = player
    }

    private fun setupListeners() {
        // Does nothing if setupUI has not assigned the player.
        player?.addListener(object : Player.Listener {
            override fun onIsLoadingChanged(isLoading: Boolean) {
                super.onIsLoadingChanged(isLoading)
                player?.let {
                    // Only the loading flag arrives here, so the playing state is read from the
                    // player; the spinner shows only while buffering and not yet playing.
                    binding.progress.visibility = if (isLoading && !it.isPlaying) View.VISIBLE else View.GONE
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
                player?.let {
                    binding.progress.visibility = if (!isPlaying && it.isLoading) View.VISIBLE else View.GONE
                    // The preview covers the player while it is loading and not playing; once
                    // playback starts, or loading stops, it is hidden.
                    binding.preview.visibility = if (isPlaying || !it.isLoading) View.GONE else View.VISIBLE
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first display, and resumePlayer seeks to zero, so every resume
        // restarts the video from the beginning.
        resumePlayer()
    }

    fun pausePlayer(){
        player?.pause()
    }

    fun resumePlayer(){
        player?.let {
            it.seekTo(0)
            it.play()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing frees the player's resources; clearing the field makes later pause, resume and
        // listener calls do nothing.
        player?.release()
        player = null
    }

}
