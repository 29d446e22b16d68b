/*
 * Shows a full-height bottom sheet that lists audio tracks and lets the user filter them by album,
 * preview them and pick one. Taps in the list and album spinner become events on the view model,
 * which is built from the navigation arguments. The view model's state stream drives the list, the
 * spinner, progress and error display, result delivery and preview playback. A single MediaPlayer
 * field is shared by every preview call and is released in onPause.
 */
package com.video.editor.vimix.ui.features.editor.audiopicker

import android.app.Dialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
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
import com.video.editor.vimix.data.model.AudioModel
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.DialogAudioPickerBinding
import com.video.editor.vimix.extensions.replace
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AudioPickerDialog : BottomSheetDialogFragment() {

    private val binding by viewBinding<DialogAudioPickerBinding>(CreateMethod.INFLATE)
    private val args by navArgs<AudioPickerDialogArgs>()
    /**
     * The target path and request key from the navigation arguments are passed to the view model
     * as constructor parameters.
     */
    private val viewModel: AudioPickerViewModel by viewModel { parametersOf(args.targetPath, args.requestKey) }
    private lateinit var audiosAdapter: AudiosAdapter

    /**
     * The one preview player. It is null before the first preview and again after onPause, so the
     * safe calls on it become no-ops.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        // The sheet view is looked up inside the show listener, where the dialog's content exists.
        // There it is stretched to full height and expanded so it does not open at peek height.
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheet =
                (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                setupFullHeight(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }

    /**
     * The previous player is stopped and released before a new one is made, so only one preview
     * sounds at a time. Any exception from setting the source, preparing or starting is caught and
     * discarded by runCatching.
     */
    private fun playAudio(uri: Uri) {
        mediaPlayer?.stop()
        mediaPlayer?.release()

        mediaPlayer = MediaPlayer()

        runCatching {
            mediaPlayer!!.setDataSource(requireContext(), uri)
            mediaPlayer!!.prepare() // might take long! (for buffering, etc)
            mediaPlayer!!.start()
        }
    }

    /**
     * Setting MATCH_PARENT on the sheet's own layout params makes the expanded sheet fill the
     * screen height.
     */
    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ConstraintLayout = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateToolbar()
        setupList()
        setupObservers()
    }

    private fun updateToolbar() = with(binding.toolbar.toolbar) {
        setNavigationIcon(R.drawable.chevron_left)
        setNavigationOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun setupList() {
        audiosAdapter = AudiosAdapter(object : AudiosAdapter.OnItemClickListener {
            // An item with id -1L is the default-audio entry. Tapping it sends UseDefaultAudio
            // instead of selecting it as a track.
            override fun onItemClick(item: AudioModel) = when (item.id) {
                -1L -> viewModel.setEvent(AudioPickerContract.Event.UseDefaultAudio)
                else -> viewModel.setEvent(AudioPickerContract.Event.OnAudioSelected(item))
            }

            override fun onUseClick(item: AudioModel) =
                viewModel.setEvent(AudioPickerContract.Event.UseAudio(item))
        })

        // With no item animator, replacing the list on every Success state does not animate
        // changed rows.
        binding.list.itemAnimator = null
        binding.list.adapter = audiosAdapter

        binding.albums.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner position is sent as the album index, the same index handleState
                // later restores with setSelection.
                viewModel.setEvent(AudioPickerContract.Event.SetAlbum(position))
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
    }

    private fun setupObservers() {
        // Collection runs in the view's lifecycle scope, so it ends when the view is destroyed and
        // handleState never touches a dead binding.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect {
                handleState(it)
            }
        }
    }

    private fun handleState(state: AudioPickerContract.State) {
        when (val audiosState = state.audiosState) {
            is AudioPickerContract.AudiosState.Loading -> with(binding) {
                progress.visibility = View.VISIBLE
            }
            is AudioPickerContract.AudiosState.Success -> with(binding) {
                progress.visibility = View.GONE

                // The default entry is found by id -1L and given the localized default label. If
                // replace returns null, the unmodified list is shown.
                val defaultAudio = audiosState.audios.firstOrNull { it.id == -1L }
                val audios =
                    if (defaultAudio != null) audiosState.audios
                        .replace(
                            oldItem = defaultAudio,
                            newItem = defaultAudio.copy(name = getString(R.string.default_label))
                        )
                        ?: audiosState.audios
                    else audiosState.audios
                audiosAdapter.items = audios

                // The spinner adapter is rebuilt on every Success state, with album names resolved
                // to strings through the fragment's resources.
                albums.adapter = ArrayAdapter(
                    requireContext(),
                    R.layout.item_spinner,
                    audiosState.albums.map { it.name.asString(resources) }
                )
                albums.setSelection(audiosState.selectedAlbum)
            }
            is AudioPickerContract.AudiosState.Error -> with(binding) {
                progress.visibility = View.GONE
                Toast.makeText(requireContext(), audiosState.message.asString(resources), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }

        val setResultState = state.setResultState
        // The sheet is popped first and the result is then delivered under the request key carried
        // in the state.
        if (setResultState is AudioPickerContract.SetResultState.SetResult) {
            findNavController().popBackStack()

            setFragmentResult(setResultState.requestKey, setResultState.result)
        }

        // Each Play state starts a fresh player for its URI and then reports AudioPlayStart back
        // to the view model.
        if (state.playAudioState is AudioPickerContract.PlayAudioState.Play) {
            playAudio(state.playAudioState.uri)
            viewModel.setEvent(AudioPickerContract.Event.AudioPlayStart)
        }
    }

    /**
     * Leaving the foreground stops and frees the preview player, and clearing the field lets the
     * next playAudio create a new one.
     */
    override fun onPause() {
        super.onPause()

        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
