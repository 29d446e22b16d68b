/*
 * Shows a preview of a video template with a list of its photo slots, turning user actions and
 * lifecycle callbacks into VideoEditorViewModel events and drawing each emitted State.
 * onViewCreated builds the list, starts collecting uiState and then asks for the preview and the
 * photo templates. handleState checks each sub-state in turn. Navigation, messages, back press and
 * player creation are answered with a matching handled event, so a later emission does not repeat
 * them. The ExoPlayer is rebuilt whenever the state asks for a new player, and it follows the
 * fragment's pause, resume and view destruction.
 */
package com.video.editor.vimix.ui.features.editor

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.video.editor.vimix.R
import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import com.video.editor.vimix.data.model.asString
import com.video.editor.vimix.databinding.DialogConfirmBinding
import com.video.editor.vimix.databinding.FragmentVideoEditorBinding
import com.video.editor.vimix.extensions.safeNavigate
import com.video.editor.vimix.extensions.setForceShowIcon
import com.video.editor.vimix.ui.base.BaseFragment
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.ui.utils.MediaController
import java.io.File
import kotlinx.coroutines.flow.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoEditorFragment : BaseFragment(R.layout.fragment_video_editor) {
    private val binding by viewBinding<FragmentVideoEditorBinding>(CreateMethod.BIND)
    private val args by navArgs<VideoEditorFragmentArgs>()
    /**
     * Koin builds the view model with the template path taken from the navigation arguments.
     */
    internal val viewModel by viewModel<VideoEditorViewModel> { parametersOf(args.templatePath) }
    /**
     * Activity result launchers must be registered before the fragment starts, so this one is a
     * field. The camera's success flag is passed on as TakePhotoResult.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(),) {
            viewModel.setEvent(VideoEditorContract.Event.TakePhotoResult(it))
        }
    /**
     * The adapter is assigned in setupList. The player and controller are assigned in setupPlayer
     * when a CreatePlayer state arrives.
     */
    private lateinit var photoTemplateEditorAdapter: PhotoTemplateEditorAdapter
    private lateinit var player: SimpleExoPlayer
    private lateinit var mediaController: MediaController

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupList runs before setupObservers because handleState writes the templates straight
        // into the adapter.
        setupList()
        setupObservers()
        setupListeners()

        viewModel.setEvent(VideoEditorContract.Event.LoadPreview)
        viewModel.setEvent(VideoEditorContract.Event.LoadPhotosTemplates)
    }

    private fun setupList() {
        photoTemplateEditorAdapter =
            PhotoTemplateEditorAdapter(object :
                PhotoTemplateEditorAdapter.PhotoTemplateEditorListener {
                // The popup is anchored to the tapped view. Each menu choice becomes an event that
                // carries the tapped item.
                override fun onClick(item: PhotoTemplateEditorModel, view: View) {
                    val popupMenu = PopupMenu(requireContext(), view)
                    popupMenu.inflate(R.menu.menu_photo_template_editor)
                    popupMenu.setForceShowIcon()
                    popupMenu.show()
                    popupMenu.setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.replace -> {
                                viewModel.setEvent(
                                    VideoEditorContract.Event.ReplacePhoto(
                                        item
                                    )
                                )
                            }
                            R.id.crop -> {
                                cropImage(item)
                            }
                            R.id.camera -> {
                                viewModel.setEvent(VideoEditorContract.Event.TakePhoto(item))
                            }
                        }
                        // Returning true marks the menu click as consumed.
                        true
                    }
                }

            })

        binding.templateList.adapter = photoTemplateEditorAdapter
    }

    /**
     * Back is not handled here. The view model replies with BackPressedState.Back, and handleState
     * then shows the confirm dialog.
     */
    override fun onBackPressed() {
        viewModel.setEvent(VideoEditorContract.Event.OnBackPressed)
    }

    private fun setupListeners() {
        binding.actions.btnBack.setOnClickListener {
            onBackPressed()
        }

        binding.actions.btnSave.setOnClickListener {
            viewModel.setEvent(VideoEditorContract.Event.SaveVideo)
        }

        binding.actions.btnMusic.setOnClickListener {
            viewModel.setEvent(VideoEditorContract.Event.PickAudio)
        }

        binding.btnPremium.setOnClickListener {
            viewModel.setEvent(VideoEditorContract.Event.RemoveWatermark)
        }
    }

    private fun takePhoto(file: File) {
        // The authority must match the FileProvider declared for the app. The content URI lets the
        // camera app write into the app's own file.
        val uri = FileProvider.getUriForFile(requireContext(), "com.video.editor.vimix.fileprovider", file)
        takePictureLauncher.launch(uri)
    }

    private fun cropImage(item: PhotoTemplateEditorModel) {
        viewModel.setEvent(
            VideoEditorContract.Event.CropImage(item)
        )
    }

    private fun setupPlayer() {
        player = SimpleExoPlayer.Builder(requireContext()).build()
        binding.player.player = player
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.playWhenReady = true
        // The previous controller's progress updates are stopped before it is replaced, so only
        // one controller keeps updating the controller view.
        if (::mediaController.isInitialized) mediaController.stopProgressUpdate()
        mediaController = MediaController(viewLifecycleOwner.lifecycleScope, binding.controller)
        mediaController.player = player
    }

    private fun setupObservers() {
        // Collection runs in the view lifecycle scope, so it ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.uiState.collect {
                handleState(it)
            }
        }
    }

    private fun handleState(state: VideoEditorContract.State) {
        // The old player is released before a new one is built. PlayerCreated is sent at once so
        // the view model can clear CreatePlayer and a later emission does not rebuild the player.
        // hasPremium hides both the premium button and the watermark.
        if (state.playerState is VideoEditorContract.PlayerState.CreatePlayer) {
            if (::player.isInitialized) player.release()
            setupPlayer()
            viewModel.setEvent(VideoEditorContract.Event.PlayerCreated)
            player.setMediaItem(MediaItem.fromUri(state.playerState.uri))
            player.prepare()
            binding.btnPremium.isVisible = state.playerState.hasPremium.not()
            binding.watermark.isVisible = state.playerState.hasPremium.not()
        }

        // Only Success replaces the list. Other states leave the current items shown.
        if (state.photoTemplateEditorState is VideoEditorContract.PhotoTemplateEditorState.Success) {
            photoTemplateEditorAdapter.items = state.photoTemplateEditorState.photosTemplates
        }

        if (state.takePhotoState is VideoEditorContract.TakePhotoState.TakePhoto) {
            takePhoto(state.takePhotoState.target)
        }

        // The preview is paused before leaving so it does not keep playing behind the next screen.
        // NavigationStateHandled clears the request so the same direction is not followed twice.
        if (state.navigateState is NavigateState.Navigate) {
            player.pause()
            findNavController().safeNavigate(state.navigateState.direction)
            viewModel.setEvent(VideoEditorContract.Event.NavigationStateHandled)
        }

        // Registers a result listener for the key the view model supplies. Each result goes back
        // as an event together with its key.
        if (state.requestKeyState is VideoEditorContract.RequestKeyState.Setup) {
            setFragmentResultListener(state.requestKeyState.requestKey) { key, result ->
                viewModel.setEvent(VideoEditorContract.Event.OnFragmentResult(key, result))
            }
        }

        // Save stays disabled while saving is in progress. Success and Error both enable it again
        // and hide the progress overlay.
        if (state.videoSaveState is VideoEditorContract.VideoSaveState.Loading) {
            binding.actions.btnSave.isEnabled = false
            binding.progress.root.visibility = View.VISIBLE
        } else if (state.videoSaveState is VideoEditorContract.VideoSaveState.Success) {
            binding.actions.btnSave.isEnabled = true
            binding.progress.root.visibility = View.GONE
        } else if (state.videoSaveState is VideoEditorContract.VideoSaveState.Error) {
            binding.actions.btnSave.isEnabled = true
            binding.progress.root.visibility = View.GONE
        }

        // The message is resolved against resources here, then acknowledged so it is not shown
        // twice.
        if (state.messageState is VideoEditorContract.MessageState.ShowMessage) {
            Toast.makeText(
                requireContext(),
                state.messageState.message.asString(resources),
                Toast.LENGTH_SHORT
            ).show()
            viewModel.setEvent(VideoEditorContract.Event.MessageStateHandled)
        }

        if (state.showInterState is VideoEditorContract.ShowInterState.Show) {
            // The interstitial is shown over the host activity.
            state.showInterState.interstitialAd.show(requireActivity())
        }

        if (state.backPressedState is VideoEditorContract.BackPressedState.Back) {
            // The back state is acknowledged before the dialog opens, so it is already cleared
            // while the dialog stays on screen.
            viewModel.setEvent(VideoEditorContract.Event.OnBackPressedHandled)
            val dialogBinding = DialogConfirmBinding.inflate(layoutInflater)
            val builder = AlertDialog.Builder(
                ContextThemeWrapper(
                    requireContext(),
                    R.style.Theme_VideoMaker_Dialog
                )
            ).setView(dialogBinding.root)
            val dialog = builder.show()
            dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_background)

            // Close dismisses and sends CancelCommit to the view model. Cancel only dismisses.
            dialogBinding.btnClose.setOnClickListener {
                dialog.dismiss()
                viewModel.setEvent(VideoEditorContract.Event.CancelCommit)
            }

            dialogBinding.btnCancel.setOnClickListener {
                dialog.dismiss()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only when the fragment is recreated, and it hands the saved bundle to the view
        // model.
        if (savedInstanceState != null)
            viewModel.setEvent(
                VideoEditorContract.Event.OnRestoreInstanceState(
                    savedInstanceState
                )
            )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view model writes its own values into outState after the superclass has saved its
        // state.
        viewModel.setEvent(VideoEditorContract.Event.OnSaveInstanceState(outState))
    }

    override fun onPause() {
        super.onPause()
        // Playback follows the fragment: paused in onPause and resumed in onResume.
        player.pause()
    }

    override fun onResume() {
        super.onResume()
        player.play()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player belongs to the view, so it is released along with the view. A new one is
        // built on the next CreatePlayer state.
        player.release()
    }
}
