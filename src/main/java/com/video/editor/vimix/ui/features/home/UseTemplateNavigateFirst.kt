package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.base.NavigateState

internal class UseTemplateNavigateFirst(
    private val currentVideo: VideoModel
) : (HomeContract.State) -> HomeContract.State {
    /**
     * Only navigation is set; ad and player state stay as they were.
     */
    override fun invoke(state: HomeContract.State) = state.copy(
        navigate = NavigateState.Navigate(
            HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                currentVideo
            )
        )
    )
}
