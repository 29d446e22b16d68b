/*
 * POST body for getCatVideo, defaulting to the first page of Latest.
 */
package com.video.editor.vimix.data.api.request

data class GetCatVideoRequest(
    val app: String = "com.video.editor.vimix",
    val cat: String = "Latest",
    val page: Int = 1
)
