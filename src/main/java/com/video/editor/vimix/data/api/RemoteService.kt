/*
 * Retrofit interface for the app's HTTP calls: two JSON POSTs on relative paths fetch categories
 * and pages of category videos wrapped in ResultModel, and absolute GETs fetch a raw feed, report
 * notification events and register a push token. Every method suspends, so it must be called from
 * a coroutine.
 */
package com.video.editor.vimix.data.api

import com.video.editor.vimix.data.api.request.GetAllCategoryRequest
import com.video.editor.vimix.data.api.request.GetCatVideoRequest
import com.video.editor.vimix.data.model.CategoryModel
import com.video.editor.vimix.data.model.ResultModel
import com.video.editor.vimix.data.model.VideoModel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface RemoteService {

    /**
     * The relative path resolves against the base URL set on the Retrofit client, and the Response
     * wrapper lets callers read status codes.
     */
    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("getallcategory.php")
    suspend fun getAllCategory(
        @Body request: GetAllCategoryRequest
    ): Response<ResultModel<List<CategoryModel>>>

    @Headers("Accept: application/json", "Content-Type: application/json")
    @POST("getdatacategorywise1.php")
    suspend fun getCatVideo(
        @Body request: GetCatVideoRequest
    ): Response<ResultModel<List<VideoModel>>>

    /**
     * An absolute URL overrides the base URL; the body comes back unparsed and must be read and
     * closed by the caller.
     */
    @GET("https://test.videoservice.example/mobile.json")
    @Headers("Accept: application/json", "Content-Type: application/json")
    suspend fun getFakeVideos(): ResponseBody

    /**
     * The three notify calls differ only in path and send the campaign id as the id query
     * parameter.
     */
    @GET("https://api.videoservice.example/v1/public/firebase/receiver")
    suspend fun notifyReceived(
        @Query("id") campaignId: String
    ): Response<ResponseBody>

    @GET("https://api.videoservice.example/v1/public/firebase/show")
    suspend fun notifyShow(
        @Query("id") campaignId: String
    ): Response<ResponseBody>

    @GET("https://api.videoservice.example/v1/public/firebase/click")
    suspend fun notifyClick(
        @Query("id") campaignId: String
    ): Response<ResponseBody>

    /**
     * The token travels in the key query parameter, while the device details go in custom headers.
     */
    @GET("https://api.videoservice.example/v1/public/firebase")
    suspend fun sendFcmToken(
        @Query("key") token: String,
        @Header("X-AndroidId") androidId: String,
        @Header("X-AppId") appId: String,
        @Header("X-Locale") locale: String,
        @Header("X-AppVersion") version: String,
        @Header("X-Timezone") timezone: String,
    ): Response<ResponseBody>
}
