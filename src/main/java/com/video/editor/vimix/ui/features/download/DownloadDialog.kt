/*
 * Shows a download dialog that starts a template download as soon as its view exists, then mirrors
 * the view model's state onto the screen. The template from the navigation arguments is handed to
 * the view model through Koin parameters. Each emitted State holds separate download, unzip and
 * navigation parts, and handleState applies them in that order. It toggles the progress and error
 * groups, sets the labels and rewires the retry button. A navigation request is carried out and
 * then reported back as handled.
 */
package com.video.editor.vimix.ui.features.download

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.DialogDownloadBinding
import com.video.editor.vimix.extensions.safeNavigate
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.features.download.DownloadContract.DownloadState
import com.video.editor.vimix.ui.features.download.DownloadContract.Event
import com.video.editor.vimix.ui.features.download.DownloadContract.State
import com.video.editor.vimix.ui.features.download.DownloadContract.UnzipState
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class DownloadDialog : DialogFragment(R.layout.dialog_download) {

    private val binding by viewBinding<DialogDownloadBinding>(CreateMethod.BIND)
    /**
     * Both delegates are lazy, so reading args here works even though args is declared below, as
     * long as this is first touched after the fragment has its arguments.
     */
    private val viewModel by viewModel<DownloadViewModel> { parametersOf(args.template) }
    private val args by navArgs<DownloadDialogArgs>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
        setupListeners()
        setupLoader()

        // Observers are registered before the Download event is sent.
        viewModel.setEvent(Event.Download)
    }

    private fun setupLoader() {
        Glide
            .with(binding.progress)
            .load(Uri.parse(LOADER_URL))
            .into(binding.progress)
    }

    private fun setupListeners() {
        binding.btnCancel.setOnClickListener {
            viewModel.setEvent(Event.ResetState)
            dismiss()
        }
    }

    private fun setupObservers() {
        // Tied to the view lifecycle, so collection stops when the dialog's view is destroyed and
        // a recreated view starts a new collector.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect {
                handleState(it)
            }
        }
    }

    /**
     * Both status blocks run on every emission, with unzip applied after download. So if both are
     * Loading or Error, the unzip branch decides visibility and the error text.
     */
    private fun handleState(state: State) = with(state) {
        when (this.downloadState) {
            is DownloadState.Loading -> {
                binding.downloadGroup.visibility = View.VISIBLE
                binding.errorGroup.visibility = View.GONE
            }
            is DownloadState.Error -> {
                binding.downloadGroup.visibility = View.GONE
                binding.errorGroup.visibility = View.VISIBLE

                binding.errorLabel.text = this.downloadState.message.asString(resources)
                // The listener is replaced on each Error emission, so retry always sends the
                // retryEvent of the most recent error.
                binding.btnRetry.setOnClickListener {
                    viewModel.setEvent(this.downloadState.retryEvent!!)
                }
            }
            else -> {}
        }

        when (this.unzipState) {
            is UnzipState.Loading -> {
                binding.downloadGroup.visibility = View.VISIBLE
                binding.errorGroup.visibility = View.GONE

                binding.label.setText(R.string.unzipping)
            }
            is UnzipState.Error -> {
                binding.downloadGroup.visibility = View.GONE
                binding.errorGroup.visibility = View.VISIBLE

                binding.errorLabel.text = this.unzipState.message.asString(resources)
                binding.btnRetry.setOnClickListener {
                    viewModel.setEvent(this.unzipState.retryEvent!!)
                }
            }
            else -> {}
        }

        // Navigation is acted on and then reported as handled, so the view model can clear it.
        // Otherwise a later emission still carrying Navigate would navigate again.
        when (this.navigateState) {
            is NavigateState.Navigate -> {
                findNavController().safeNavigate(this.navigateState.direction)
                viewModel.setEvent(Event.NavigationStateHandled)
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Points to a GIF inside the app's assets, which Glide animates in the progress view.
         */
        const val LOADER_URL = "file:///android_asset/loader.gif"
    }
}
