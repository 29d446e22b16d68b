/*
 * Shows an image in a crop view, lets the user rotate, flip and crop it, and passes the cropped
 * bitmap to CropViewModel, which is built from the navigation arguments. On view creation the
 * fragment adds the menu, starts collecting UI state, wires the crop button and then sends
 * GetFile. The state that follows loads the image with its aspect ratio and, after StartCrop,
 * moves through loading, error or result. A result is posted under the request key and the
 * fragment pops itself off the back stack.
 */
package com.video.editor.vimix.ui.features.crop

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.FragmentCropBinding
import com.video.editor.vimix.ui.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CropFragment : BaseFragment(R.layout.fragment_crop) {

    private val binding: FragmentCropBinding by viewBinding(CreateMethod.BIND)
    private val args: CropFragmentArgs by navArgs()
    /**
     * Koin passes these values by position, so their order must match what the view model
     * definition expects.
     */
    private val viewModel: CropViewModel by viewModel {
        parametersOf(
            args.imagePath,
            args.targetImagePath,
            args.requestKey,
            args.aspectRatioX,
            args.aspectRatioY
        )
    }

    override val toolbar: Toolbar get() = binding.toolbar.toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inflateMenu(R.menu.menu_crop)
        setupObservers()
        setupListeners()
        // GetFile is sent last, after state collection and the crop listener are in place.
        viewModel.setEvent(CropContract.Event.GetFile)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.rotate_right -> {
                binding.cropImageView.rotateImage(90)
            }

            R.id.rotate_left -> {
                binding.cropImageView.rotateImage(-90)
            }

            R.id.flip_horizontal -> {
                binding.cropImageView.flipImageHorizontally()
            }

            R.id.flip_vertical -> {
                binding.cropImageView.flipImageVertically()
            }
        }

        // Every item, handled or not, falls through to the super call, so other toolbar items
        // still reach the base handling.
        return super.onOptionsItemSelected(item)
    }

    private fun setupListeners() {
        binding.btnCrop.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // If the view yields no bitmap, no event is sent and the tap does nothing.
                val cropBitmap = binding.cropImageView.getCroppedImage()
                cropBitmap?.let {
                    viewModel.setEvent(CropContract.Event.StartCrop(result = it))
                }
            }
        }
    }

    private fun setupObservers() {
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
        // never touches a stale binding.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect(::handleState)
        }
    }

    private fun handleState(state: CropContract.State) {
        // Any state other than Success leaves the crop view and progress indicator unchanged.
        state.cropImageState.let { cropImageState ->
            when (cropImageState) {
                is CropContract.CropImageState.Success -> {
                    binding.cropImageView.isEnabled = true
                    binding.progress.isGone = true
                    binding.cropImageView.setImageUriAsync(cropImageState.file)
                    binding.cropImageView.setAspectRatio(
                        cropImageState.aspectRatioX,
                        cropImageState.aspectRatioY
                    )
                }
                else -> {}
            }
        }

        state.setResultState.let { effect ->
            when (effect) {
                // Disabling the button and crop view blocks a second crop while one is running.
                CropContract.SetResultState.Loading -> {
                    binding.btnCrop.isEnabled = false
                    binding.cropImageView.isEnabled = false
                    binding.progress.isVisible = true
                }

                is CropContract.SetResultState.SetResult -> {
                    // The result is set before popping, so it is queued for the listener under
                    // that key.
                    setFragmentResult(effect.requestKey, effect.result)
                    findNavController().popBackStack()
                }

                is CropContract.SetResultState.Error -> {
                    // Error re-enables the controls so the user can retry after the toast.
                    binding.btnCrop.isEnabled = true
                    binding.cropImageView.isEnabled = true
                    binding.progress.isGone = true
                    Toast.makeText(
                        requireContext(),
                        effect.message.asString(resources),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                CropContract.SetResultState.Idle -> {}
            }
        }
    }

}
