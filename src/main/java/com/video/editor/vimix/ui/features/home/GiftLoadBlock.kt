package com.video.editor.vimix.ui.features.home

import kotlinx.coroutines.CoroutineScope

class GiftLoadBlock(val viewModel: HomeViewModel) {
    suspend fun run(scope: CoroutineScope) {
        // Suspends until GiftRewardCollector cancels scope after the first Ready.
        viewModel.adsManager.rewardedState.collect(GiftRewardCollector(this, scope))
    }

}
