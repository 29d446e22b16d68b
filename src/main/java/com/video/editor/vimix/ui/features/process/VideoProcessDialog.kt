/*
 * Hosts a dialog that passes its navigation arguments to a view model and mirrors that view
 * model's state: a loading or error group, a native ad, and a result handed back to the caller.
 * Cancel and view teardown both send a reset event to the view model. A SetResult state sets a
 * fragment result under the request key and then pops the back stack, so the caller must listen on
 * that same key.
 */
package com.video.editor.vimix.ui.features.process

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.DialogVideoProcessBinding
import com.video.editor.vimix.ui.features.process.VideoProcessContract.Event
import com.video.editor.vimix.ui.features.process.VideoProcessContract.NativeState
import com.video.editor.vimix.ui.features.process.VideoProcessContract.ProcessState
import com.video.editor.vimix.ui.features.process.VideoProcessContract.SetResultState
import com.video.editor.vimix.ui.features.process.VideoProcessContract.State
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoProcessDialog : DialogFragment(R.layout.dialog_video_process) {

    private val binding by viewBinding<DialogVideoProcessBinding>(CreateMethod.BIND)
    private val args by navArgs<VideoProcessDialogArgs>()
    /**
     * parametersOf is positional, so this order must match the order in which the view model's
     * Koin definition reads its parameters; args is read only when the view model is first
     * created.
     */
    private val viewModel by viewModel<VideoProcessViewModel> {
        parametersOf(args.templatePath, args.audioFile, args.audioOffset, args.hasWatermark, args.requestKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
        setupListeners()
        setupLoader()
    }

    private fun setupListeners() {
        binding.btnCancel.setOnClickListener {
            // Cancel sends ResetState here, and onDestroyView sends it again as the dialog closes.
            viewModel.setEvent(Event.ResetState)
            dismiss()
        }
    }

    private fun setupLoader() {
        Glide.with(binding.progress)
            .load(Uri.parse("file:///android_asset/loader.gif"))
            .into(binding.progress)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sent whenever the view is destroyed for good, not only on cancel, so the view model is
        // reset however the dialog closes; a rotation keeps the render running.
        if (activity?.isChangingConfigurations != true) viewModel.setEvent(Event.ResetState)
    }

    private fun setupObservers() {
        // Collection is scoped to the view lifecycle, so it stops when the view is destroyed and
        // never touches a dead binding.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect {
                handleState(it)
            }
        }
    }

    /**
     * Each part of the state is handled on its own at every emission. Process states other than
     * Loading and Error leave both groups as they were.
     */
    private fun handleState(state: State) {
        state.processState.let {
            when (it) {
                is ProcessState.Loading -> {
                    binding.processGroup.isVisible = true
                    binding.errorGroup.isVisible = false
                }
                is ProcessState.Error -> {
                    binding.processGroup.isVisible = false
                    binding.errorGroup.isVisible = true
                    binding.errorLabel.text = it.message.asString(resources)
                    // The listener is replaced on every Error state, so Retry always sends the
                    // retry event of the latest error.
                    binding.btnRetry.setOnClickListener { _ ->
                        viewModel.setEvent(it.retryEvent!!)
                    }
                }
                else -> {}
            }
        }
        state.setResultState.let {
            if (it is SetResultState.SetResult) {
                setFragmentResult(it.requestKey, it.result)
                // Popping the back stack destroys the view, which sends ResetState through
                // onDestroyView unless the configuration is changing.
                findNavController().popBackStack()
            }
        }
        state.nativeState.let {
            // Only Show acts, so once the ad is shown, a later non-Show state does not hide it.
            if (it is NativeState.Show) {
                binding.nativeAd.apply {
                    isVisible = true
                    isButtonVisible = it.isButtonVisible
                    setupAd(it.nativeAd)
                }
            }
        }
    }
}
