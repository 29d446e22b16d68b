// Stand-in for coolerfall's OkHttpDownloader (not served here): a Downloader over the given
// OkHttpClient.
package com.coolerfall.download

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class OkHttpDownloader private constructor(private val client: OkHttpClient) : Downloader {

    override fun newCall(url: String): Call = client.newCall(Request.Builder().url(url).build())

    companion object {
        @JvmStatic
        fun create(client: OkHttpClient): OkHttpDownloader = OkHttpDownloader(client)
    }
}
