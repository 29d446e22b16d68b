package com.video.editor.vimix.di

import com.video.editor.vimix.data.model.PhotoTemplateEditorModel
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.features.crop.CropViewModel
import com.video.editor.vimix.ui.features.download.DownloadViewModel
import com.video.editor.vimix.ui.features.editor.audiocut.AudioCutViewModel
import com.video.editor.vimix.ui.features.editor.audiopicker.AudioPickerViewModel
import com.video.editor.vimix.ui.features.editor.photopicker.EditorPhotoPickerViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Adds the editor-flow ViewModels to the module passed in (viewModelsModule) instead of creating its own.
 */
internal object ViewModelsModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Parameters are destructured by position, so the caller must pass model, oldC and newC in
        // this order and with these types, or creation fails at runtime.
        module.viewModel { (model: PhotoTemplateEditorModel, oldC: String, newC: String) -> EditorPhotoPickerViewModel(model, get(), oldC, newC)}
        module.viewModel { (audioPath: String, audioDuration: Long, oldC: String) -> AudioCutViewModel(audioPath, audioDuration, oldC)}
        module.viewModel { (model: VideoModel) -> DownloadViewModel(get(), get(), model)}
        // Five positional parameters; width and height must be passed as Int, not Long or Float,
        // for the destructuring cast to succeed.
        module.viewModel { (path: String, oldC: String, oldT: String, width: Int, height: Int) -> CropViewModel(path, oldC, oldT, width, height)}
        module.viewModel { (oldC: String, oldT: String) -> AudioPickerViewModel(get(), oldC, oldT)}
    }
}
