package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.base.NavigateState

internal class UseTemplateNavigateIdle(
    private val currentVideo: VideoModel
) : (HomeContract.State) -> HomeContract.State {
    /**
     * Navigates and resets the ad state to Idle, leaving playerState unchanged.
     */
    override fun invoke(state: HomeContract.State) = state.copy(
        navigate = NavigateState.Navigate(
            directions = HomeFragmentDirections.actionHomeFragmentToDownloadDialog(currentVideo)
        ),
        showInterState = HomeContract.ShowInterState.Idle
    )
}
