// Stand-in for coolerfall's Downloader (not served here): opens the HTTP GET of a URL.
package com.coolerfall.download

import okhttp3.Call

interface Downloader {
    fun newCall(url: String): Call
}
