package com.video.editor.vimix.ui.features.home

/**
 * Clears the shown ad and resumes playback after a rewarded interstitial closes.
 */
internal object ShowRewardedInterIdleReset : (HomeContract.State) -> HomeContract.State {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        return state.copy(
            showInterState = HomeContract.ShowInterState.Idle,
            playerState = HomeContract.PlayerState.Play
        )
    }
}
