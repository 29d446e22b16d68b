package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.ui.base.NavigateState

internal class UseTemplateNavigateSecond(
    private val currentVideo: VideoModel
) : (HomeContract.State) -> HomeContract.State {
    /**
     * Same change as UseTemplateNavigateFirst: only navigation is set, other fields are kept.
     */
    override fun invoke(state: HomeContract.State) = state.copy(
        navigate = NavigateState.Navigate(
            HomeFragmentDirections.actionHomeFragmentToDownloadDialog(
                currentVideo
            )
        )
    )
}
