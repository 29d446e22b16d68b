package com.video.editor.vimix.ui.features.home

import com.video.editor.vimix.data.api.request.GetAllCategoryRequest
import com.video.editor.vimix.data.model.CategoryModel
import org.json.JSONObject

suspend inline fun HomeViewModel.fetchCategoriesBody() = runCatching {
    setState {
        copy(
            categoriesState = HomeContract.CategoriesState.Loading
        )
    }
    // An empty remote config value falls back to "real".
    val videoType = remoteConfig.getString("video_type").takeIf {
        it.isNotEmpty()
    } ?: "real"

    if (videoType == "dummy") {
        // A failed fake-video fetch is ignored here, so categories still load and fakeVideos keeps
        // its previous value.
        runCatching {
            remoteRepository.getFakeVideos()
        }.onSuccess {
            fakeVideos = JSONObject(it.string())
        }
    }

    return@runCatching remoteRepository.getAllCategory(GetAllCategoryRequest())
}.onSuccess {
    // Duplicate ids keep the last category; the first key in payload order becomes current.
    categories = it.payload.associateBy { it.id }
    currentCategory = categories.keys.first()
    setState {
        copy(
            categoriesState = HomeContract.CategoriesState.Success(it.payload, currentCategory)
        )
    }
    // Loads page 1 of the selected category.
    fetchVideos(categories[currentCategory]!!.category, 1)
}.onFailure {
    setState(
        categoriesErrorUpdate(it)
    )
}
