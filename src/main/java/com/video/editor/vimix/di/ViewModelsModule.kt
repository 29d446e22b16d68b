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
        // Parameters are destructured by position, so the caller must pass photoTemplate, targetPath
        // and requestKey in this order and with these types, or creation fails at runtime.
        module.viewModel { (photoTemplate: PhotoTemplateEditorModel, targetPath: String, requestKey: String) -> EditorPhotoPickerViewModel(photoTemplate, get(), targetPath, requestKey)}
        module.viewModel { (inputFile: String, requiredLength: Long, requestKey: String) -> AudioCutViewModel(inputFile, requiredLength, requestKey)}
        module.viewModel { (model: VideoModel) -> DownloadViewModel(get(), get(), model)}
        // Five positional parameters; aspectRatioX and aspectRatioY must be passed as Int, not Long
        // or Float, for the destructuring cast to succeed.
        module.viewModel { (imagePath: String, targetImagePath: String, requestKey: String, aspectRatioX: Int, aspectRatioY: Int) -> CropViewModel(imagePath, targetImagePath, requestKey, aspectRatioX, aspectRatioY)}
        module.viewModel { (targetPath: String, requestKey: String) -> AudioPickerViewModel(get(), targetPath, requestKey)}
    }
}
