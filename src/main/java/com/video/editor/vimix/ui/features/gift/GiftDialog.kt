/*
 * A gift box dialog that the user opens by watching a rewarded ad, driven by a view model that
 * receives the navigation request key. Button taps become events, and each state the view model
 * emits switches the visible screen, shows a pending ad, and may post a fragment result and pop
 * the back stack. The ad's reward callback only sets a flag, which onResume turns into a success
 * event once the ad has closed.
 */
package com.video.editor.vimix.ui.features.gift

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.video.editor.vimix.R
import com.video.editor.vimix.databinding.DialogGiftBinding
import com.video.editor.vimix.ui.features.gift.GiftContract.Event
import com.video.editor.vimix.ui.features.gift.GiftContract.RewardedState
import com.video.editor.vimix.ui.features.gift.GiftContract.ScreenState
import com.video.editor.vimix.ui.features.gift.GiftContract.SetResultState
import com.video.editor.vimix.ui.features.gift.GiftContract.State
import com.video.editor.vimix.utils.EventLogger
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class GiftDialog : DialogFragment(R.layout.dialog_gift) {

    companion object {
        private const val EVENT_SHOW_BOX = "SHOW_BOX"
        private const val EVENT_BOX_AD = "BOX_AD"
        private const val EVENT_BOX_DIALOG = "BOX_DIALOG"
        private const val EVENT_BOX_DIALOG_CLICK = "BOX_DIALOG_CLICK"
    }

    private val args: GiftDialogArgs by navArgs()

    /**
     * The request key from the navigation arguments is passed as a construction parameter to the
     * view model.
     */
    private val viewModel: GiftViewModel by viewModel {
        parametersOf(args.requestKey)
    }

    private val logger: EventLogger by inject()

    /**
     * Set in the ad's reward callback and cleared in onResume, so each earned reward sends
     * RewardedAdSuccess at most once.
     */
    private var rewardSuccess = false

    private lateinit var binding: DialogGiftBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_VideoMaker_Dialog_Transparent)
        logger.report(EVENT_SHOW_BOX)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = DialogGiftBinding.bind(view)
        setupAnimation()
        setupListeners()
        setupObservers()
        // Back presses and outside taps cannot dismiss the dialog; it closes only through
        // setResultAndClose.
        setCancelable(false)
        // Sent after the observers are attached, so the states that follow the ad load reach
        // handleState.
        viewModel.setEvent(Event.LoadRewarded)
    }

    private fun setupAnimation() {
        with(binding) {
            animationStart.setImageAssetsFolder("gift_start_animation/images/")
            animationStart.setAnimation("gift_start_animation/data.json")
            animationEnd.setImageAssetsFolder("gift_end_animation/images/")
            animationEnd.setAnimation("gift_end_animation/data.json")
            // The success branch pauses this slowed animation at half its duration rather than
            // letting it run to the end.
            animationEnd.speed = 0.3f
        }
    }

    private fun setupListeners() {
        binding.btnOpen.setOnClickListener {
            logger.report(EVENT_BOX_AD)
            viewModel.setEvent(Event.Continue)
        }

        binding.btnCancel.setOnClickListener {
            viewModel.setEvent(Event.FirstCancel)
            logger.report(EVENT_BOX_DIALOG)
        }

        binding.cancelDialog.btnCancel.setOnClickListener {
            viewModel.setEvent(Event.SecondCancel)
            logger.report(EVENT_BOX_DIALOG_CLICK, mapOf("type" to "cancel"))
        }

        binding.cancelDialog.btnContinue.setOnClickListener {
            viewModel.setEvent(Event.Continue)
            logger.report(EVENT_BOX_DIALOG_CLICK, mapOf("type" to "continue"))
        }

    }

    private fun setupObservers() {
        // Collection is tied to the view lifecycle and is cancelled when the view is destroyed, so
        // states are not applied to a dead view.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect {
                handleState(it)
            }
        }
    }

    private fun handleState(state: State) {
        when (state.screenState) {
            is ScreenState.GiftScreen -> {
                binding.cancelDialog.root.visibility = View.GONE
                binding.btnCancel.isEnabled = true
                binding.animationStart.visibility = View.VISIBLE
                binding.animationEnd.visibility = View.INVISIBLE
                // Starts the box animation 200 ms after the gift screen is shown.
                binding.animationStart.postDelayed({
                    binding.animationStart.playAnimation()
                }, 200)
            }

            is ScreenState.SuccessScreen -> {
                binding.cancelDialog.root.visibility = View.GONE
                binding.btnCancel.visibility = View.INVISIBLE
                binding.btnOpen.visibility = View.INVISIBLE
                binding.animationStart.visibility = View.INVISIBLE
                binding.animationEnd.visibility = View.VISIBLE
                binding.animationEnd.playAnimation()
                // Halfway through the end animation, freeze it, show the text, then close with the result
                binding.animationEnd.postDelayed({
                    binding.animationEnd.pauseAnimation()
                    binding.giftText.visibility = View.VISIBLE
                    binding.animationEnd.postDelayed({
                        // Reads the latest state rather than the captured one, so a result set
                        // during the 2000 ms wait is the one used. For example, with a 3000 ms
                        // duration, the animation pauses at 1500 ms and the dialog closes at 3500
                        // ms.
                        setResultAndClose(viewModel.uiState.value.setResultState)
                    }, 2000)
                }, binding.animationEnd.duration / 2)
            }

            is ScreenState.Idle -> {}
            is ScreenState.CancelScreen -> {
                binding.cancelDialog.root.visibility = View.VISIBLE
                binding.btnCancel.isEnabled = false
            }
        }

        (state.rewardedState as? RewardedState.Show)?.let {
            // Only the flag is set here; the success event is sent from onResume after the ad's
            // screen closes.
            it.rewardedAd.show(requireActivity()) {
                rewardSuccess = true
            }
            // Sent right after show(). If the state did not move away from Show, every later
            // emission would reach this block and show the ad again.
            viewModel.setEvent(Event.RewardedAdShown)
        }

        // On the success screen the result waits for the end animation.
        if (state.screenState !is ScreenState.SuccessScreen) setResultAndClose(state.setResultState)
    }

    /**
     * Does nothing unless the state is SetResult; otherwise it posts the result bundle under its
     * request key and pops this dialog.
     */
    private fun setResultAndClose(setResultState: SetResultState) {
        (setResultState as? SetResultState.SetResult)?.let { result ->
            setFragmentResult(result.requestKey, result.result)
            findNavController().popBackStack()
        }
    }

    /**
     * Runs again when the rewarded ad's screen closes, so a reward earned while the ad was showing
     * is reported here.
     */
    override fun onResume() {
        super.onResume()
        if (rewardSuccess) {
            rewardSuccess = false
            viewModel.setEvent(Event.RewardedAdSuccess)
        }
    }

}
