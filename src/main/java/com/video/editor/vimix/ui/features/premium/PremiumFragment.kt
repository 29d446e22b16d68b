/*
 * Shows a paywall that loops a bundled video, lists up to two subscription options and sends the
 * user's choices to PremiumViewModel as events. onViewCreated builds the player first, then wires
 * the click listeners, then starts collecting uiState. Every emitted State goes through
 * handleState, which draws the option cards, shows an interstitial ad when one is carried, and on
 * a SetResult delivers the result and pops back. The player is paused, resumed and released in
 * step with the lifecycle, and analytics events mark when the paywall opens and closes.
 */
package com.video.editor.vimix.ui.features.premium

import android.os.Bundle
import android.view.View
import androidx.core.net.toUri
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.FragmentPremiumBinding
import com.video.editor.vimix.ui.base.BaseFragment
import com.video.editor.vimix.utils.EventLogger
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PremiumFragment : BaseFragment(R.layout.fragment_premium) {

    private val args by navArgs<PremiumFragmentArgs>()
    /**
     * The navigation args' requestKey and showAdsOnClose are passed to the view model as its
     * parameters.
     */
    private val viewModel: PremiumViewModel by viewModel { parametersOf(args.requestKey, args.showAdsOnClose) }
    private val binding: FragmentPremiumBinding by viewBinding(CreateMethod.BIND)
    private val logger: EventLogger by inject()
    /**
     * Built in setupUI, so the lifecycle callbacks check isInitialized and skip the player if it
     * has not been built yet.
     */
    private lateinit var player: SimpleExoPlayer

    /**
     * The show event is reported on every view creation, so a recreated view reports it again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupListeners()
        setupObservers()
        logger.report(EVENT_SHOW_PAYWALL)
    }

    override fun onBackPressed() {
        // back navigation is disabled on the paywall
    }

    /**
     * Reported from the fragment's onDestroy, not the view's, so several show events can come
     * before one close event.
     */
    override fun onDestroy() {
        super.onDestroy()
        logger.report(EVENT_CLOSE_PAYWALL)
    }

    private fun setupListeners() {
        // Nothing navigates here; this fragment leaves the screen only when handleState gets a
        // SetResult state.
        binding.btnClose.setOnClickListener {
            viewModel.setEvent(PremiumContract.Event.Cancel)
        }
        binding.btnContinue.setOnClickListener {
            viewModel.setEvent(
                PremiumContract.Event.Continue(
                    when {
                        binding.subAdditional.isChecked -> "SKU_ADDITIONAL"
                        binding.subMain.isChecked -> "SKU_MAIN"
                        else -> return@setOnClickListener
                    },
                ),
            )
        }
    }

    private fun setupUI() {
        // The player is bound to the layout's PlayerView and loops the premium.mp4 asset, starting
        // as soon as it is prepared.
        player = SimpleExoPlayer.Builder(requireContext()).build()
        binding.player.player = player
        val mediaItem = MediaItem.fromUri("asset:///premium.mp4".toUri())
        player.setMediaItem(mediaItem)
        player.prepare()
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.playWhenReady = true
    }

    private fun setupObservers() {
        // Collection runs in the view's lifecycle scope, so it stops when the view is destroyed
        // and never writes to a released binding.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect {
                handleState(it)
            }
        }
    }

    /**
     * The subscription cards, the interstitial and the result are each handled on their own, so
     * one State can update all three.
     */
    private fun handleState(state: PremiumContract.State) = with(state) {

        when (subsState) {
            is PremiumContract.SubsState.Loading -> {
                // isInvisible keeps the options' space in the layout while loading, where
                // isVisible = false would collapse it.
                binding.subsGroup.isInvisible = true
                binding.progress.isVisible = true
                binding.errorGroup.isVisible = false
            }
            is PremiumContract.SubsState.Success -> {
                // Each card's text is an optional bold header followed by a formatted price line.
                // The period codes "3", "7", "30" and "365" map to labels, and any other code
                // gives an empty label. Example: type "period" with period "30" formats
                // every_week_placeholder with the price and the month string. An unknown type
                // leaves the text empty.
                binding.subAdditional.text = buildSpannedString {
                    when (subsState.skuAdditional.type) {
                        TYPE_PERIOD -> {
                            append(
                                getString(
                                    R.string.every_week_placeholder,
                                    subsState.skuAdditional.price,
                                    when (subsState.skuAdditional.period) {
                                        "3" -> getString(R.string.three_day)
                                        "7" -> getString(R.string.week)
                                        "30" -> getString(R.string.month)
                                        "365" -> getString(R.string.year)
                                        else -> ""
                                    },
                                ),
                            )
                        }
                        // For a trial, the format arguments are the trial days, then the price,
                        // then the period label.
                        TYPE_TRIAL -> {
                            bold { }
                            append(
                                getString(
                                    R.string.every_year_trial_placeholder,
                                    subsState.skuAdditional.trialDays,
                                    subsState.skuAdditional.price,
                                    when (subsState.skuAdditional.period) {
                                        "3" -> getString(R.string.three_day)
                                        "7" -> getString(R.string.week)
                                        "30" -> getString(R.string.month)
                                        "365" -> getString(R.string.year)
                                        else -> ""
                                    },
                                ),
                            )
                        }
                        // A one-time purchase shows only the price, with no period label.
                        TYPE_ONCE -> {
                            bold { append(getString(R.string.most_popular)) }
                            append(
                                getString(
                                    R.string.every_year_placeholder,
                                    subsState.skuAdditional.price,
                                ),
                            )
                        }
                        else -> {}
                    }
                }
                // Same formatting for the main option, except that every known type gets the bold
                // most_popular header.
                binding.subMain.text = buildSpannedString {
                    when (subsState.skuMain.type) {
                        TYPE_PERIOD -> {
                            bold { append(getString(R.string.most_popular)) }
                            append(
                                getString(
                                    R.string.every_week_placeholder,
                                    subsState.skuMain.price,
                                    when (subsState.skuMain.period) {
                                        "3" -> getString(R.string.three_day)
                                        "7" -> getString(R.string.week)
                                        "30" -> getString(R.string.month)
                                        "365" -> getString(R.string.year)
                                        else -> ""
                                    },
                                ),
                            )
                        }
                        // Trial arguments are in the same order as for the additional option.
                        TYPE_TRIAL -> {
                            bold { append(getString(R.string.most_popular)) }
                            append(
                                getString(
                                    R.string.every_year_trial_placeholder,
                                    subsState.skuMain.trialDays,
                                    subsState.skuMain.price,
                                    when (subsState.skuMain.period) {
                                        "3" -> getString(R.string.three_day)
                                        "7" -> getString(R.string.week)
                                        "30" -> getString(R.string.month)
                                        "365" -> getString(R.string.year)
                                        else -> ""
                                    },
                                ),
                            )
                        }
                        // One-time purchase for the main option, formatted with the price only.
                        TYPE_ONCE -> {
                            bold { append(getString(R.string.most_popular)) }
                            append(
                                getString(
                                    R.string.every_year_placeholder,
                                    subsState.skuMain.price,
                                ),
                            )
                        }
                        else -> {}
                    }
                }

                binding.subAdditional.isVisible = subsState.skuAdditional.isVisible
                // Exactly one option ends up checked: main when it is shown, otherwise additional.
                // With neither checked, Continue does nothing.
                binding.subAdditional.isChecked = !subsState.skuMain.isVisible

                // The main option's checked state follows its visibility, so a hidden main option
                // is never the selected one.
                binding.subMain.isVisible = subsState.skuMain.isVisible
                binding.subMain.isChecked = subsState.skuMain.isVisible

                // The options are shown only after both texts are set, so stale text never
                // appears.
                binding.subsGroup.isInvisible = false
                binding.progress.isVisible = false
                binding.errorGroup.isVisible = false
            }
            is PremiumContract.SubsState.Idle -> {}
            is PremiumContract.SubsState.Error -> {
                // The options stay invisible rather than gone, so the layout keeps its size while
                // the error shows.
                binding.subsGroup.isInvisible = true
                binding.progress.isVisible = false
                binding.errorGroup.isVisible = true
                // The message is resolved against the fragment's resources, so it follows the
                // current locale.
                binding.errorMessage.text = subsState.message.asString(resources)
                // A retry listener is installed only when the error carries a retry event, and it
                // sends that exact event back to the view model.
                subsState.retryEvent?.let { retryEvent ->
                    binding.btnRetry.setOnClickListener {
                        viewModel.setEvent(retryEvent)
                    }
                }
            }
        }

        (showInterState as? PremiumContract.ShowInterState.ShowInter)
            ?.interstitialAd?.show(requireActivity())

        // A SetResult hands its bundle to the listener registered under requestKey and then pops
        // the paywall off the back stack. Back presses are ignored, so this is the only way out
        // that this fragment performs.
        if (setResultState is PremiumContract.SetResultState.SetResult) {
            setFragmentResult(setResultState.requestKey, setResultState.result)
            findNavController().popBackStack()
        }
    }

    /**
     * Playback pauses whenever the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (this::player.isInitialized) {
            player.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::player.isInitialized) {
            // Checking isPlaying avoids calling play again on a player that is already running.
            if (!player.isPlaying) player.play()
        }
    }

    /**
     * The player is bound to the view, so it is released together with the view, and the next
     * onViewCreated builds a new one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::player.isInitialized) {
            player.run {
                // Stops the player only if it is playing, then releases it in every case.
                if (isPlaying) stop()
                release()
            }
        }
    }

    /**
     * The analytics event names sent through the logger, and the sku type strings that handleState
     * compares against skuAdditional.type and skuMain.type.
     */
    companion object {
        private const val EVENT_SHOW_PAYWALL = "SHOW_PAYWALL"
        private const val EVENT_CLOSE_PAYWALL = "CLOSE_PAYWALL"
        private const val TYPE_TRIAL = "trial"
        private const val TYPE_PERIOD = "period"
        private const val TYPE_ONCE = "once"
    }
}
