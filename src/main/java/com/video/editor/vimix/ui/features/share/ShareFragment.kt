/*
 * Plays a looping preview of the video at the URI from the navigation arguments and lets the user
 * send that URI to other apps with a send intent, either to any handler or to one named package.
 * Ads, back presses and navigation go through ShareViewModel: the fragment sends events to it and
 * reacts to each collected state by showing an interstitial ad or navigating. The ExoPlayer
 * instance is built in setupUI and released in onDestroyView, and the lifecycle callbacks check
 * isInitialized before they touch it.
 */
package com.video.editor.vimix.ui.features.share

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.video.editor.vimix.R
import com.video.editor.vimix.databinding.FragmentShareBinding
import com.video.editor.vimix.extensions.safeNavigate
import com.video.editor.vimix.ui.base.BaseFragment
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.utils.EventLogger
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ShareFragment : BaseFragment(R.layout.fragment_share) {

    private val binding: FragmentShareBinding by viewBinding(CreateMethod.BIND)
    /**
     * Exists only between setupUI and onDestroyView, so code outside that span must check
     * isInitialized first.
     */
    private lateinit var player: SimpleExoPlayer
    private val args: ShareFragmentArgs by navArgs()
    private val viewModel: ShareViewModel by viewModel()

    private val logger: EventLogger by inject()

    companion object {
        private const val EVENT_END_TEMPLATE = "END_TEMPLATE"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupListeners()
        setupObservers()
        viewModel.setEvent(ShareContract.Event.CheckAds)

        logger.report(EVENT_END_TEMPLATE)
    }

    private fun setupUI() {
        player = SimpleExoPlayer.Builder(requireContext()).build()
        binding.player.player = player

        val mediaItem = MediaItem.fromUri(args.uri)
        player.setMediaItem(mediaItem)
        player.prepare()
        // REPEAT_MODE_ALL replays the single item without end, and playWhenReady starts playback
        // as soon as the player is prepared.
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.playWhenReady = true
    }

    private fun setupListeners() {
        binding.btnMore.setOnClickListener {
            share()
        }
        binding.btnInstagram.setOnClickListener {
            share("com.instagram.android", getString(R.string.instagram))
        }
        binding.btnTikTok.setOnClickListener {
            share("com.zhiliaoapp.musically", getString(R.string.tiktok))
        }
        binding.btnWhatsApp.setOnClickListener {
            share("com.whatsapp", getString(R.string.whatsapp))
        }
        binding.btnClose.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * With a null packageName the intent stays open so the system picks a handler. With a package,
     * setPackage limits the intent to that app; if it is not installed, startActivity throws
     * ActivityNotFoundException and a toast shows appName instead of crashing.
     */
    private fun share(packageName: String? = null, appName: String? = null) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, args.uri)
            packageName?.let { setPackage(it) }
        }
        try {
            startActivity(shareIntent)
        } catch (e: ActivityNotFoundException) {
            val activityNotFoundPlaceHolder = getString(R.string.share_activity_not_found_placeholder, appName)
            Toast.makeText(requireContext(), activityNotFoundPlaceHolder, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupObservers() {
        // Collection is tied to the view lifecycle, so it ends with the view and a recreated view
        // starts a new collector.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect {
                handleState(it)
            }
        }
    }

    private fun handleState(state: ShareContract.State) {
        val showInterState = state.showInterState
        if (showInterState is ShareContract.ShowInterState.Show) {
            showInterState.interstitialAd.show(requireActivity())
        }
        val navigateState = state.navigateState
        // Playback is paused before leaving, then NavigationStateHandled tells the view model the
        // direction was used, so a later state does not navigate again.
        if (navigateState is NavigateState.Navigate) {
            player.pause()
            findNavController().safeNavigate(navigateState.direction)
            viewModel.setEvent(ShareContract.Event.NavigationStateHandled)
        }
    }

    /**
     * Back is only forwarded as an event; the fragment itself navigates only from a Navigate state
     * in handleState.
     */
    override fun onBackPressed() {
        viewModel.setEvent(ShareContract.Event.OnBackPressed)
    }

    override fun onPause() {
        super.onPause()
        if (this::player.isInitialized) {
            player.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::player.isInitialized) {
            // play is called only when playback is stopped, which resumes it from where onPause
            // left it.
            if (!player.isPlaying) {
                player.play()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::player.isInitialized) {
            // After release the player cannot be used again, so onPause and onResume must not
            // reach it once the view is gone.
            if (player.isPlaying) {
                player.stop()
            }
            player.release()
        }
    }
}
