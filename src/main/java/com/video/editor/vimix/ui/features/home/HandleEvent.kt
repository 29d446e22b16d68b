package com.video.editor.vimix.ui.features.home

import kotlinx.coroutines.flow.collect

suspend inline fun HomeViewModel.handleEventBody() {
    // Suspends while collecting and loads a rewarded ad on every true emission.
    adsManager.initState.collect {
        if (it) {
            adsManager.loadRewarded()
        }
    }
}
