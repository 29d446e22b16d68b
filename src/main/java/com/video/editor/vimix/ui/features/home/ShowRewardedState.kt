package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.utils.AdsManager

internal class ShowRewardedState(
    private val rewardState: AdsManager.RewardedState,
    private val video: VideoModel
) :
    (HomeContract.State) -> HomeContract.State {
    /**
     * The cast throws ClassCastException unless rewardState is Ready, so only a Ready state may be
     * passed. Playback pauses while the ad shows.
     */
    override fun invoke(state: HomeContract.State): HomeContract.State {
        return state.copy(
            navigate = NavigateState.Navigate(
                HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                    video
                )
            ),
            showInterState = HomeContract.ShowInterState.ShowReward(
                (rewardState as AdsManager.RewardedState.Ready).rewardedAd
            ),
            playerState = HomeContract.PlayerState.Pause
        )
    }

}
