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

    // This is the app's own AlarmManager from utils, not the Android system service; single keeps
    // one shared instance.
    single { AlarmManager(get(), get()) }

    // ScreenLockReceiver for screen lock/unlock events.
    single { ScreenLockReceiver() }
}

val viewModelsModule = module {
    // Each ViewModel owner gets its own instance here, unlike the singles above.
    viewModel { HomeViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { (targetId: String) ->
        PhotoPickerViewModel(
            get(),
            targetId,
            get()
        )
    }
    viewModel { (link: String) ->
        VideoEditorViewModel(
            link,
            get(),
            get(),
            get(),
            get(),
        )
    }
    // Koin matches parametersOf values by position, so callers must pass path, caption,
    // creditedVideoId, isFav and creditedLink in exactly this order.
    viewModel { (
                    path: String,
                    caption: String,
                    creditedVideoId: Long,
                    isFav: Boolean,
                    creditedLink: String
                ) ->
        VideoProcessViewModel(
            path,
            caption,
            creditedVideoId,
            isFav,
            creditedLink,
            get(),
            get(),
            get(),
            get(),
        )
    }

    // Callers pass source first and fromIdentifier second, although the constructor takes them in
    // the opposite order.
    viewModel { (
                    source: String,
                    fromIdentifier: Boolean,
                    ) ->
        PremiumViewModel(
            get(),
            get(),
            get(),
            fromIdentifier,
            source,
            get(),
        )
    }
    viewModel { ShareViewModel(get(), get()) }
    viewModel { (giftId: String) -> GiftViewModel(get(), giftId) }
    ViewModelsModule(this)
    viewModel { (generatedLink: Array<String>, selectedQuote: String) ->
        PermissionsViewModel(
            generatedLink,
            selectedQuote
        )
    }
}
