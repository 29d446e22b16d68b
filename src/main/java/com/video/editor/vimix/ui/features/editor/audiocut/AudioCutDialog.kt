/*
 * Shows a bottom sheet that plays an audio file through a CutMediaController bound to the layout,
 * and reports a result to the caller under a request key. The navigation arguments become the view
 * model's parameters, and the view model's UI state drives both playback and closing. Each Success
 * audio state replaces the controller, releasing the old one first; a SetResult state closes the
 * dialog and posts that state's bundle. Pause releases the player and resume rebuilds it at the
 * same offset, and destroying without a result posts a failure bundle.
 */
package com.video.editor.vimix.ui.features.editor.audiocut

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.video.editor.vimix.R
import com.video.editor.vimix.databinding.DialogAudioCutBinding
import com.video.editor.vimix.ui.utils.CutMediaController

import kotlinx.coroutines.flow.collect

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AudioCutDialog : BottomSheetDialogFragment() {

    /**
     * Assigned only when an audio Success state arrives, so every use elsewhere first checks
     * isInitialized.
     */
    private lateinit var controller: CutMediaController
    private val binding by viewBinding<DialogAudioCutBinding>(CreateMethod.INFLATE)
    private val args by navArgs<AudioCutDialogArgs>()
    /**
     * parametersOf passes inputFile, requiredLength and requestKey by position, so this order must
     * match the view model's definition.
     */
    private val viewModel: AudioCutViewModel by viewModel {
        parametersOf(args.inputFile, args.requiredLength, args.requestKey)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // On show, the sheet is forced to the expanded state so the whole layout is visible at
        // once; if the design_bottom_sheet view is not found, the state is left unchanged.
        dialog.setOnShowListener { dialogInterface ->
            (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)?.let { bottomSheetView ->
                val sheetBehavior: BottomSheetBehavior<View> =
                    BottomSheetBehavior.from(bottomSheetView)
                sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): ConstraintLayout {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateToolbar()
        setupObservers()
        setupListeners()
    }

    private fun setupObservers() {
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
        // does not outlive it.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect { handleState(it) }
        }
    }

    private fun handleState(state: AudioCutContract.State) {
        val audio = state.audioState
        if (audio is AudioCutContract.AudioState.Success) {
            // The previous player is stopped and released before a new controller is built, so two
            // players never play together.
            if (this::controller.isInitialized) {
                controller.stopProgressUpdate()
                controller.release()
            }
            controller = CutMediaController(viewLifecycleOwner.lifecycleScope, binding).apply {
                setRequiredLength(audio.requiredLength)
                playAudio(audio.file, audio.bytes)
            }
        }
        val result = state.setResultState
        // The dialog pops itself, then posts the bundle from the state under the state's own
        // request key.
        if (result is AudioCutContract.SetResultState.SetResult) {
            findNavController().popBackStack()
            setFragmentResult(result.requestKey, result.result)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy without a result already set (the user left without cutting) posts "success"
        // set to false under the request key from the arguments.
        if (viewModel.uiState.value.setResultState !is AudioCutContract.SetResultState.SetResult)
            setFragmentResult(args.requestKey, bundleOf("success" to false))
    }

    override fun onPause() {
        super.onPause()
        // The player is released on pause and is built again on resume.
        if (this::controller.isInitialized) {
            controller.stopProgressUpdate()
            controller.release()
        }
    }

    override fun onResume() {
        super.onResume()
        // A player released by the pause plays again from the offset chosen before it; a
        // controller that handleState has just built is already playing.
        val audio = viewModel.uiState.value.audioState
        if (this::controller.isInitialized && controller.isReleased() && audio is AudioCutContract.AudioState.Success) {
            val offset = controller.getCurrentOffset()
            controller.playAudio(audio.file, audio.bytes)
            controller.setCurrentOffset(offset)
        }
    }

    private fun updateToolbar() {
        binding.toolbar.toolbar.apply {
            setNavigationIcon(R.drawable.close)
            // Closing from the toolbar pops without setting a result, so onDestroy then posts the
            // failure bundle.
            setNavigationOnClickListener {
                findNavController().popBackStack()
            }
            inflateMenu(R.menu.menu_crop_audio)
            setOnMenuItemClickListener {
                // The cut uses the controller's current offset at the moment the menu item is
                // clicked; before the audio has loaded there is nothing to cut.
                if (this@AudioCutDialog::controller.isInitialized)
                    viewModel.setEvent(AudioCutContract.Event.Cut(controller.getCurrentOffset()))
                true
            }
        }
    }

    private fun setupListeners() {

    }
}
