/*
 * POST body for getAllCategory, defaulting to this app and the Latest category.
 */
package com.video.editor.vimix.data.api.request

data class GetAllCategoryRequest(
    val app: String = "com.video.editor.vimix",
    val cat: String = "Latest",
)
