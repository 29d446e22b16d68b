/*
 * Category parsed with Moshi, mapping image_url to imageUrl, with empty defaults for every field.
 */
package com.video.editor.vimix.data.model

import com.squareup.moshi.Json

data class CategoryModel(
    @Json(name = "id")
    var id: Int = 0,
    @Json(name = "category")
    var category: String = "",
    @Json(name = "image_url")
    val imageUrl: String = ""
)
