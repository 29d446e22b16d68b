package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.utils.AdsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect

// Resets the ad and player state once the rewarded ad is closed, then stops collecting.
internal suspend fun CoroutineScope.collectRewardedClosed(viewModel: HomeViewModel) {
    viewModel.adsManager.rewardedState.collect {
        if (it is AdsManager.RewardedState.Closed) {
            viewModel.setState(ShowRewardedIdleReset)
            // cancel() cancels the whole receiver scope, ending this collect and anything else
            // running in it.
            cancel()
        }
    }
}
