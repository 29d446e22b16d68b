/*
 * Runs a Retrofit call and returns its body, or throws IllegalStateException carrying the HTTP
 * message when the response is not successful.
 */
package com.video.editor.vimix.data.repository

import retrofit2.Response

open class BaseRepository {

    fun <T : Any> handleResult(request: () -> Response<T>): T {
        val response = request()
        if (!response.isSuccessful) throw IllegalStateException(response.message().toString())
        return response.body()!!
    }
}
