/*
 * Shows a full-height bottom sheet of photos from a chosen album, backed by a Koin view model
 * built from the navigation arguments. Photo taps and album spinner selections go to the view
 * model as events. Its uiState flow is collected and drawn as the progress indicator, the list,
 * the spinner or a toast. When the state carries a result, the sheet pops itself off the back
 * stack and publishes the result under the request key that came with that state.
 */
package com.video.editor.vimix.ui.features.editor.photopicker

import android.app.Dialog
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
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.DialogPhotoPickerBinding
import com.video.editor.vimix.ui.features.editor.photopicker.PhotoPickerContract.Event.OnPhotoSelected
import com.video.editor.vimix.ui.features.editor.photopicker.PhotoPickerContract.Event.SetAlbum
import com.video.editor.vimix.ui.features.editor.photopicker.PhotoPickerContract.PhotosState
import com.video.editor.vimix.ui.features.editor.photopicker.PhotoPickerContract.SetResultState
import com.video.editor.vimix.ui.features.editor.photopicker.PhotoPickerContract.State
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PhotoPickerDialog : BottomSheetDialogFragment() {

    /**
     * INFLATE makes the delegate inflate the layout itself, so onCreateView only needs to return
     * the binding's root.
     */
    private val binding: DialogPhotoPickerBinding by viewBinding(
        createMethod = CreateMethod.INFLATE
    )
    private val args: PhotoPickerDialogArgs by navArgs()
    /**
     * The lambda runs when the view model is first created, and hands the photo, target path and
     * request key to Koin as positional parameters.
     */
    private val viewModel: EditorPhotoPickerViewModel by viewModel {
        parametersOf(
            args.photo,
            args.targetPath,
            args.requestKey
        )
    }
    /**
     * Assigned in setupList, which onViewCreated calls before setupObservers, so the adapter
     * exists before handleState writes to it.
     */
    private lateinit var photosAdapter: PhotoPickerAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passing the fragment's theme keeps the style set for this sheet.
        val dialog = BottomSheetDialog(requireContext(), theme)

        // Callback для установки полной высоты
        dialog.setOnShowListener { dialogInterface ->
            val bottomSheet =
                (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
            // design_bottom_sheet is the Material container for the sheet's content; if it is not
            // found, the sheet keeps its default height and state.
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                // The height is set to MATCH_PARENT before the state is set to expanded, so the
                // expanded sheet fills its parent instead of wrapping its content.
                setupFullHeight(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        return dialog
    }

    private fun setupFullHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ConstraintLayout = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateToolbar()
        setupList()
        setupObservers()
    }

    private fun updateToolbar() {
        with(binding.toolbar.toolbar) {
            setNavigationIcon(R.drawable.chevron_left)
            setNavigationOnClickListener {
                findNavController().popBackStack()
            }
        }
    }

    private fun setupList() {
        photosAdapter = PhotoPickerAdapter { viewModel.setEvent(OnPhotoSelected(it)) }
        with(binding.list) {
            // Turning off item animations means that replacing the items on each Success state
            // does not animate.
            itemAnimator = null
            adapter = photosAdapter
        }
        // The spinner's position is sent as the album index for SetAlbum.
        binding.albums.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.setEvent(SetAlbum(position))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setupObservers() {
        // Collection runs only while the view lifecycle is at least CREATED and stops when the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect { handleState(it) }
        }
    }

    private fun handleState(state: State) {
        // Only Loading shows the progress indicator, and the other handled branches hide it. Any
        // other PhotosState leaves the view unchanged.
        when (state.photosState) {
            is PhotosState.Loading -> {
                binding.progress.visibility = View.VISIBLE
            }
            is PhotosState.Success -> {
                binding.progress.visibility = View.GONE
                photosAdapter.items = state.photosState.photos
                // A new spinner adapter is built on every Success, with each album name resolved
                // to text through resources.
                binding.albums.adapter =
                    ArrayAdapter(
                        requireContext(),
                        R.layout.item_spinner,
                        state.photosState.albums.map { it.name.asString(resources) }
                    )
                // selectedAlbum is an index into albums, the same kind of position that
                // onItemSelected sends back.
                binding.albums.setSelection(state.photosState.selectedAlbum)
            }
            is PhotosState.Error -> {
                binding.progress.visibility = View.GONE
                Toast.makeText(requireContext(), state.photosState.message.asString(resources), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }

        when (state.setResultState) {
            is SetResultState.SetResult -> {
                // The sheet leaves the back stack first. The bundle is then delivered under the
                // request key carried by the state.
                findNavController().popBackStack()
                setFragmentResult(state.setResultState.requestKey, state.setResultState.result)
            }
            SetResultState.Idle -> {}
        }
    }
}
