/*
 * Declares two Koin modules: servicesModule holds single shared instances, and viewModelsModule
 * holds view model factories. Factories with a destructured lambda take runtime values that
 * callers supply through parametersOf, matched by position, and mix them with dependencies Koin
 * resolves by type through get(). The rest resolve all their arguments from the graph.
 */
package com.video.editor.vimix.di

import com.video.editor.vimix.services.ScreenLockReceiver
import com.video.editor.vimix.ui.features.editor.VideoEditorViewModel
import com.video.editor.vimix.ui.features.gift.GiftViewModel
import com.video.editor.vimix.ui.features.home.HomeViewModel
import com.video.editor.vimix.ui.features.permission.PermissionsViewModel
import com.video.editor.vimix.ui.features.photopicker.PhotoPickerViewModel
import com.video.editor.vimix.ui.features.premium.PremiumViewModel
import com.video.editor.vimix.ui.features.process.VideoProcessViewModel
import com.video.editor.vimix.ui.features.share.ShareViewModel
import com.video.editor.vimix.utils.AlarmManager
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val servicesModule = module {

    // This is the app's own AlarmManager from the utils package, not Android's. Both constructor
    // arguments are resolved by Koin, so a module providing them must also be loaded.
    single { AlarmManager(get(), get()) }

    // ScreenLockReceiver for screen lock/unlock events.
    single { ScreenLockReceiver() }
}

val viewModelsModule = module {
    // All six HomeViewModel dependencies come from the graph, so callers pass no parameters.
    viewModel { HomeViewModel(get(), get(), get(), get(), get(), get()) }
    // The caller's templatePath becomes the second constructor argument, between two injected
    // values.
    viewModel { (templatePath: String) ->
        PhotoPickerViewModel(
            get(),
            templatePath,
            get()
        )
    }
    // Unlike PhotoPickerViewModel, templatePath is the first constructor argument here.
    viewModel { (templatePath: String) ->
        VideoEditorViewModel(
            templatePath,
            get(),
            get(),
            get(),
            get(),
        )
    }
    // Koin matches parametersOf values by position, so callers must pass path, audioFile,
    // audioOffset, hasWatermark and requestKey in exactly this order.
    viewModel { (
                    path: String,
                    audioFile: String,
                    audioOffset: Long,
                    hasWatermark: Boolean,
                    requestKey: String
                ) ->
        VideoProcessViewModel(
            path,
            audioFile,
            audioOffset,
            hasWatermark,
            requestKey,
            get(),
            get(),
            get(),
            get(),
        )
    }

    // Callers pass requestKey first and showAdsOnClose second, although the constructor takes them
    // in the opposite order.
    viewModel { (
                    requestKey: String,
                    showAdsOnClose: Boolean,
                    ) ->
        PremiumViewModel(
            get(),
            get(),
            get(),
            showAdsOnClose,
            requestKey,
            get(),
        )
    }
    viewModel { ShareViewModel(get(), get()) }
    viewModel { (requestKey: String) -> GiftViewModel(get(), requestKey) }
    // This module's receiver is passed in, so ViewModelsModule can add definitions to
    // viewModelsModule itself.
    ViewModelsModule(this)
    // The caller must supply both values, the permissions array first and then requestKey, and
    // nothing is taken from the graph.
    viewModel { (requiredPermissions: Array<String>, requestKey: String) ->
        PermissionsViewModel(
            requiredPermissions,
            requestKey
        )
    }
}
