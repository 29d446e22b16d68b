package com.video.editor.vimix.ui.features.home

/**
 * Clears the shown ad and resumes playback after a rewarded ad closes.
 */
internal object ShowRewardedIdleReset : (HomeContract.State) -> HomeContract.State {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        return state.copy(
            showInterState = HomeContract.ShowInterState.Idle,
            playerState = HomeContract.PlayerState.Play
        )
    }
}
