package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.api.request.GetCatVideoRequest
import com.video.editor.vimix.data.model.TextResource
import com.video.editor.vimix.data.model.VideoModel
import kotlin.random.Random

suspend inline fun HomeViewModel.fetchVideosBody(category: String, page: Int) = runCatching {
    setState {
        copy(
            videosState = HomeContract.VideosState.Loading
        )
    }
    remoteRepository.getCatVideo(
        GetCatVideoRequest(
            package_name = "com.video.editor.vimix",
            category = category,
            page = page
        )
    )
}.onSuccess {
    // With fake videos for this category, each entry reuses a random real video with the fake media links
    val videos = if (fakeVideos.has(category)) {
        val list = mutableListOf<VideoModel>()
        val array = fakeVideos.getJSONArray(category)
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            // A fresh random id keeps repeated picks of the same real video from sharing one id.
            list.add(
                it.payload.random().copy(
                    id = Random.nextLong(),
                    prev = obj.getString("prev"),
                    video = obj.getString("video")
                )
            )
        }
        list
    } else {
        it.payload
    }
    // Rows must be inserted before the lookups below read their flags back.
    insertNewVideos(
        videos
    )
    // Premium and new flags come from the local database, replacing the payload's values.
    videos.forEach { video ->
        videosDao.get(video.id).also { videoEntity ->
            video.isPremium = videoEntity.isPremiumVideo
            video.isNew = videoEntity.isNewVideo
        }
    }
    setState {
        copy(
            videosState = HomeContract.VideosState.Success(videos),
            currentVideo = if (page == 1) videos.first() else currentVideo,
            pagerState = HomeContract.PagerState.Setup(false, videos.size > 1)
        )
    }
}.onFailure {
    // The error carries the same FetchVideos event so a retry repeats this category and page.
    setState {
        copy(
            videosState = HomeContract.VideosState.Error(TextResource.fromText(it.toString()), HomeContract.Event.FetchVideos(category, page)),
            pagerState = HomeContract.PagerState.Setup(false, false)
        )
    }
}
