/*
 * Computes the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, or returns an empty
 * string when MD5 is unavailable.
 */
package com.video.editor.vimix.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Hash {
    private const val MD5 = "MD5"

    fun md5(s: String): String {
        try {
            val md = MessageDigest.getInstance(MD5)
            md.update(s.toByteArray())
            val byteData = md.digest()
            val sb = StringBuilder()
            for (aByteData in byteData) {
                // Masking with 0xff turns a signed byte such as -1 into 255 ("ff"); the loop pads
                // single digits, so 10 gives "0a".
                var hexString = Integer.toHexString(aByteData.toInt() and 0xff)
                while (hexString.length < 2) hexString = "0$hexString"
                sb.append(hexString)
            }
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }
}
