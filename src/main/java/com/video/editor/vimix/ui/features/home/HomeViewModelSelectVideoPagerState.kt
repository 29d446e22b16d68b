package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.model.VideoModel
import kotlin.jvm.functions.Function1

class SelectVideoPagerState(private val video: VideoModel) :
    Function1<HomeContract.State, HomeContract.State> {
    override fun invoke(state: HomeContract.State): HomeContract.State {
        // With no Success list, videos is null and both flags become false.
        val videos = (state.videosState as? HomeContract.VideosState.Success)?.videos
        val index = videos?.indexOf(video) ?: -1
        val hasPrevious = index > 0
        // With 3 videos: index 0 gives no previous but a next. Index 2 gives a previous but no
        // next. Matching uses equals.
        val hasNext = index < (videos?.size ?: 0) - 1
        return state.copy(
            pagerState = HomeContract.PagerState.Setup(hasPrevious, hasNext),
            video = video
        )
    }
}
