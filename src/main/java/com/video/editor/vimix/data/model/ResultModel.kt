/*
 * Response wrapper that maps the JSON keys msg and code onto its properties.
 */
package com.video.editor.vimix.data.model

import com.squareup.moshi.Json

data class ResultModel<out T>(
    @Json(name = "msg") val payload: T,
    @Json(name = "code") val code: String
)
