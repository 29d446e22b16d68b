package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.base.NavigateState
import com.video.editor.vimix.utils.AdsManager
import kotlin.jvm.functions.Function1

class ShowInterStateUpdate(
    private val video: VideoModel?,
    private val interState: AdsManager.InterState
) : Function1<HomeContract.State, HomeContract.State> {

    /**
     * interState must be Ready, or the cast throws ClassCastException.
     */
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // With no video, the ad is shown and the player paused, and navigateState is left as it
        // was.
        return if (video == null) {
            state.copy(
                showInterState = HomeContract.ShowInterState.ShowInter(
                    (interState as AdsManager.InterState.Ready).interstitialAd
                ),
                playerState = HomeContract.PlayerState.Pause
            )
        } else {
            // With a video, the download dialog for it is opened along with the ad.
            state.copy(
                showInterState = HomeContract.ShowInterState.ShowInter(
                    (interState as AdsManager.InterState.Ready).interstitialAd
                ),
                navigateState = NavigateState.Navigate(
                    HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                        video
                    )
                ),
                playerState = HomeContract.PlayerState.Pause
            )
        }
    }
}
