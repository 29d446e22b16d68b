package com.video.editor.vimix.ui.features.home

import kotlinx.coroutines.CoroutineScope

class InterStateObserver(val viewModel: HomeViewModel) {
    suspend fun run(scope: CoroutineScope) {
        // Suspends until InterStateCollector cancels scope on the first Closed.
        viewModel.adsManager.interState.collect(InterStateCollector(this, scope))
    }

}
