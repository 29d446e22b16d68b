package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.utils.AdsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect

// Resets the ad and player state once the rewarded interstitial is closed, then stops collecting.
internal suspend fun CoroutineScope.collectRewardedInterClosed(viewModel: HomeViewModel) {
    viewModel.adsManager.rewardedInterState.collect {
        if (it is AdsManager.RewardedInterState.Closed) {
            viewModel.setState(ShowRewardedInterIdleReset)
            // cancel() cancels the whole receiver scope, ending this collect and anything else
            // running in it.
            cancel()
        }
    }
}
