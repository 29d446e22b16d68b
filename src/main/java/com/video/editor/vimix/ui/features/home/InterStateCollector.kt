package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.utils.AdsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

class InterStateCollector(
    private val owner: InterStateObserver,
    private val scope: CoroutineScope
) : FlowCollector<AdsManager.InterState> {
    override suspend fun emit(value: AdsManager.InterState) {
        // Only Closed reacts; other interstitial states are ignored.
        when (value) {
            is AdsManager.InterState.Closed -> {
                // The state is reset before cancelling, because cancel ends this collection after
                // the first Closed.
                owner.viewModel.setState(ResetShowInterState)
                scope.cancel()
            }

            else -> {}
        }
    }

}
