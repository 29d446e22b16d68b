/*
 * Wraps the network service calls used for video and category lists, push-token registration and
 * campaign notification events. Most methods forward to the service and then check the HTTP
 * status. A 2xx reply returns its body; any other status throws IllegalStateException carrying the
 * response message. Only sendFcmToken reads the Context, to add device identity and locale.
 */
package com.video.editor.vimix.data.repository

import android.content.Context
import com.video.editor.vimix.data.api.RemoteService
import com.video.editor.vimix.data.api.request.GetAllCategoryRequest
import com.video.editor.vimix.data.api.request.GetCatVideoRequest
import com.video.editor.vimix.data.model.CategoryModel
import com.video.editor.vimix.data.model.ResultModel
import com.video.editor.vimix.data.model.VideoModel
import com.video.editor.vimix.extensions.androidId
import com.video.editor.vimix.extensions.getLocale
import okhttp3.ResponseBody

class RemoteRepository(private val context: Context, private val remoteService: RemoteService) : BaseRepository() {

    /**
     * Returns the service result as is, with no status check of its own.
     */
    suspend fun getFakeVideos(): ResponseBody {
        return remoteService.getFakeVideos()
    }

    suspend fun getCatVideo(request: GetCatVideoRequest): ResultModel<List<VideoModel>> {
        val response = remoteService.getCatVideo(request)
        // On a 2xx reply, the !! turns a null body into a NullPointerException rather than a null
        // result.
        if (response.isSuccessful)
            return response.body()!!
        throw IllegalStateException(response.message())
    }

    suspend fun getAllCategory(request: GetAllCategoryRequest): ResultModel<List<CategoryModel>> {
        val response = remoteService.getAllCategory(request)
        if (response.isSuccessful)
            return response.body()!!
        throw IllegalStateException(response.message())
    }

    suspend fun sendFcmToken(token: String, timezone: String): ResponseBody {
        // Besides the caller's token and timezone, sends the content resolver's androidId, the
        // locale's toString form and two fixed string literals.
        val response = remoteService.sendFcmToken(token,
            context.contentResolver.androidId,
            "com.video.editor.vimix",
            context.getLocale().toString(),
            "1.0.6",
            timezone)
        if (response.isSuccessful)
            return response.body()!!
        throw IllegalStateException(response.message())
    }

    /**
     * notifyReceived, notifyShow and notifyClick share one status check and differ only in which
     * service call gets the campaign id.
     */
    suspend fun notifyReceived(campaignId: String): ResponseBody {
        val response = remoteService.notifyReceived(campaignId)
        if (response.isSuccessful)
            return response.body()!!
        throw IllegalStateException(response.message())
    }

    suspend fun notifyShow(campaignId: String): ResponseBody {
        val response = remoteService.notifyShow(campaignId)
        if (response.isSuccessful)
            return response.body()!!
        throw IllegalStateException(response.message())
    }

    suspend fun notifyClick(campaignId: String): ResponseBody {
        val response = remoteService.notifyClick(campaignId)
        if (response.isSuccessful)
            return response.body()!!
        throw IllegalStateException(response.message())
    }
}
