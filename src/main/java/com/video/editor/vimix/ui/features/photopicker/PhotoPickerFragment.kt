/*
 * Lets the user pick photos from device albums and manage photo templates, then start a copy
 * process, following an event/state loop with PhotoPickerViewModel. User actions from the two
 * adapters, the album spinner and the buttons are sent to the view model as PhotoPickerContract
 * events through setEvent. The fragment collects uiState and renders each sub-state in
 * handleState. One-shot states such as messages and navigation are acknowledged with a Handled
 * event after they are acted on, so the same state is not acted on again. A banner ad and a modal
 * copy-progress overlay are set up alongside, and every ad callback is reported to EventLogger.
 */
package com.video.editor.vimix.ui.features.photopicker

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.PhotoModel
import com.video.editor.vimix.data.model.PhotoTemplateModel
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.FragmentPhotoPickerBinding
import com.video.editor.vimix.extensions.safeNavigate
import com.video.editor.vimix.ui.base.BaseFragment
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.utils.EventLogger
import kotlinx.coroutines.flow.collect
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class PhotoPickerFragment : BaseFragment(R.layout.fragment_photo_picker) {

    companion object {
        /**
         * Event name reported once each time the view is created.
         */
        private const val EVENT_EDIT_TEMPLATE = "EDIT_TEMPLATE"
    }

    private val binding: FragmentPhotoPickerBinding by viewBinding(CreateMethod.BIND)
    private val args: PhotoPickerFragmentArgs by navArgs()
    /**
     * The template path from the navigation arguments is passed to the view model's constructor
     * through Koin parameters.
     */
    private val viewModel: PhotoPickerViewModel by viewModel { parametersOf(args.templatePath) }
    /**
     * Built when the fragment is constructed, before any view exists; the callback reaches
     * viewModel only when a photo is toggled.
     */
    private val photosAdapter: PhotoPreviewAdapter = PhotoPreviewAdapter(
        object : PhotoPreviewAdapter.OnCheckedChangeListener {
            override fun onCheckedChange(photoModel: PhotoModel, isChecked: Boolean) {
                viewModel.setEvent(
                    PhotoPickerContract.Event.OnPhotoCheckedChange(
                        photoModel,
                        isChecked
                    )
                )
            }
        }
    )
    /**
     * Forwards both toggle and delete actions on templates as events, leaving all list changes to
     * the view model's next state.
     */
    private val photosTemplatesAdapter = PhotoTemplateAdapter(
        object : PhotoTemplateAdapter.PhotosTemplatesListener {
            override fun onCheckedChange(item: PhotoTemplateModel, isChecked: Boolean) {
                viewModel.setEvent(
                    PhotoPickerContract.Event.OnPhotoTemplateCheckedChange(
                        item,
                        isChecked
                    )
                )
            }

            override fun onDeletePhoto(item: PhotoTemplateModel) {
                viewModel.setEvent(
                    PhotoPickerContract.Event.OnPhotoTemplateDelete(item)
                )
            }
        }
    )

    override val toolbar: Toolbar get() = binding.toolbar.toolbar

    private val logger: EventLogger by inject()
    /**
     * Views, adapters and the state collector are all wired before Init is sent, so the state that
     * Init produces renders into a ready screen.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupObservers()
        setupList()
        setupAds()
        setupProcess()
        viewModel.setEvent(PhotoPickerContract.Event.Init)
        logger.report(EVENT_EDIT_TEMPLATE)
    }

    /**
     * Logs each banner lifecycle callback. On a failed load, the ad's error code is attached under
     * the key "code".
     */
    private fun setupAds() {
        val adRequest = AdRequest.Builder()
            .build()
        binding.adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                logger.report("BANNER_CLICK")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                logger.report("BANNER_LOAD")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                logger.report("BANNER_ERROR", mapOf("code" to adError.code))
            }

            override fun onAdOpened() {
                super.onAdOpened()
                logger.report("BANNER_SHOW")
            }
        }
        binding.adView.loadAd(adRequest)
    }

    /**
     * Prepares the copy-progress overlay: its background, an animated loader GIF loaded from the
     * app assets with Glide, and its label.
     */
    private fun setupProcess() {
        binding.copyProcess.root.setBackgroundResource(R.drawable.dialog_background)
        Glide.with(binding.copyProcess.progress)
            .load(Uri.parse("file:///android_asset/loader.gif"))
            .into(binding.copyProcess.progress)
        binding.copyProcessLayout.setOnClickListener { }
        binding.copyProcess.label.text = getString(R.string.processing)
        binding.copyProcess.btnCancel.setOnClickListener {
            viewModel.setEvent(PhotoPickerContract.Event.StopProcess)
        }
        // This replaces the empty listener set above, so the overlay still swallows taps meant for
        // the views beneath it, and a tap on it also stops the process, like the cancel button
        // does.
        binding.copyProcessLayout.setOnClickListener {
            viewModel.setEvent(PhotoPickerContract.Event.StopProcess)
        }
    }

    /**
     * Item animations are turned off on both lists, so replacing their items on each state update
     * does not animate.
     */
    private fun setupList() {
        binding.list.itemAnimator = null
        binding.list.adapter = photosAdapter
        binding.templateList.itemAnimator = null
        binding.templateList.adapter = photosTemplatesAdapter
    }

    private fun setupListeners() {
        // Sends the spinner position as the album index. setSelection in handleState can also
        // trigger this callback, so SetAlbum may arrive for the album that is already selected.
        binding.albums.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                viewModel.setEvent(PhotoPickerContract.Event.SetAlbum(position))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        binding.btnContinue.setOnClickListener {
            viewModel.setEvent(PhotoPickerContract.Event.StartProcess)
        }
    }

    /**
     * Collection is tied to the view lifecycle, so it ends when the view is destroyed and starts
     * again for a new view.
     */
    private fun setupObservers() {
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect { handleState(it) }
        }
    }

    /**
     * Renders every part of the state on each emission. Branches that fall to else leave the views
     * as they are.
     */
    private fun handleState(state: PhotoPickerContract.State) {
        binding.adView.isVisible = state.showAds
        state.photosState.let {
            when (it) {
                is PhotoPickerContract.PhotosState.Loading -> {
                    binding.progress.isVisible = true
                }
                is PhotoPickerContract.PhotosState.Success -> {
                    binding.progress.isVisible = false
                    photosAdapter.items = it.photos
                    // A new spinner adapter is built from the album names on every Success state.
                    // The selection is then restored from selectedAlbum.
                    binding.albums.adapter = ArrayAdapter(
                        requireContext(),
                        R.layout.item_spinner,
                        it.albums.map { album -> album.name.asString(resources) }
                    )
                    binding.albums.setSelection(it.selectedAlbum)
                }
                is PhotoPickerContract.PhotosState.Error -> {
                    binding.progress.isVisible = false
                    Toast.makeText(requireContext(), it.message.asString(resources), Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        }
        state.photosTemplatesState.let {
            when (it) {
                is PhotoPickerContract.PhotosTemplatesState.Loading -> {
                    binding.templatesProgress.isVisible = true
                }
                is PhotoPickerContract.PhotosTemplatesState.Success -> {
                    binding.templatesProgress.isVisible = false
                    photosTemplatesAdapter.items = it.photosTemplates
                    // Scrolls to the first checked template. For example, if the item at index 3
                    // is the first checked one, the list scrolls to position 3. If none is
                    // checked, the list does not scroll.
                    it.photosTemplates.firstOrNull { tmp -> tmp.checked }?.let { photo ->
                        val index = it.photosTemplates.indexOf(photo)
                        binding.templateList.scrollToPosition(index)
                    }
                }
                else -> {}
            }
        }
        state.messageState.let {
            when (it) {
                is PhotoPickerContract.MessageState.ShowMessage -> {
                    Toast.makeText(
                        requireContext(),
                        it.message.asString(resources),
                        Toast.LENGTH_SHORT
                    ).show()
                    // Tells the view model that the message was shown, so a later emission
                    // carrying the same state does not show it again.
                    viewModel.setEvent(PhotoPickerContract.Event.MessageStateHandled)
                }
                else -> {}
            }
        }
        state.navigateState.let {
            when (it) {
                is NavigateState.Navigate -> {
                    findNavController().safeNavigate(it.direction)
                    // Navigation is acknowledged right after it is triggered, for the same reason
                    // messages are.
                    viewModel.setEvent(PhotoPickerContract.Event.NavigationStateHandled)
                }
                else -> {}
            }
        }
        state.requestKeyState.let {
            when (it) {
                is PhotoPickerContract.RequestKeyState.Setup -> {
                    // Registers for results under the key the view model chose. A result arrives
                    // as its request key and Bundle wrapped in OnFragmentResult. Registering the
                    // same key again replaces the earlier listener, so repeated renders of Setup
                    // leave one listener.
                    setFragmentResultListener(it.requestKey) { requestKey, result ->
                        viewModel.setEvent(
                            PhotoPickerContract.Event.OnFragmentResult(
                                requestKey,
                                result
                            )
                        )
                    }
                }
                else -> {}
            }
        }
        // The overlay is visible only while copying is Loading. Both Error and Success hide it,
        // and Error also shows its message.
        state.copyPhotosState.let {
            when (it) {
                is PhotoPickerContract.CopyPhotosState.Loading -> {
                    binding.copyProcessLayout.isVisible = true
                }
                is PhotoPickerContract.CopyPhotosState.Error -> {
                    binding.copyProcessLayout.isVisible = false
                    Toast.makeText(
                        requireContext(),
                        it.message.asString(resources),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                is PhotoPickerContract.CopyPhotosState.Success -> {
                    binding.copyProcessLayout.isVisible = false
                }
                else -> {}
            }
        }
        // Continue is enabled only when the state allows it, so StartProcess cannot be sent while
        // canStartProcess is false.
        binding.btnContinue.isEnabled = state.canStartProcess
    }
}
