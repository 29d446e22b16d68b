/*
 * Extracts every entry of a zip archive into a target folder and creates folders as needed. unzip
 * walks the entries in order and refuses any entry whose resolved path leaves the target. It makes
 * directories for directory entries and hands each file entry's stream to extractFile, which
 * copies it in 4096-byte chunks.
 */
package com.video.editor.vimix.utils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

object ZipUtils {
    private const val BUFFER_SIZE = 4096


    @Throws(IOException::class)
    fun unzip(zipFilePath: File, destDirectory: String) {
        val destDir = File(destDirectory)
        // mkdir creates only this one level, so the parent of destDirectory must already exist.
        if (!destDir.exists()) {
            destDir.mkdir()
        }
        // The trailing separator stops a sibling from passing. With destination /data/out, the
        // prefix is /data/out/, and an entry named ../out2/a resolves to /data/out2/a, which fails
        // the test.
        val destPrefix = destDir.canonicalPath + File.separator
        ZipFile(zipFilePath).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                zip.getInputStream(entry).use { input ->
                    val filePath = destDirectory + File.separator + entry.name
                    // An entry whose name leads outside destDirectory (as "../") is refused.
                    if (!File(filePath).canonicalPath.startsWith(destPrefix))
                        throw IOException("Entry outside the target folder: ${entry.name}")
                    if (!entry.isDirectory) {
                        // if the entry is a file, extract it
                        val parentDir = File(filePath.substringBeforeLast("/"))
                        if (!parentDir.exists()) {
                            parentDir.mkdirs()
                        }
                        extractFile(input, filePath)
                    } else {
                        // if the entry is a directory, make the directory
                        val dir = File(filePath)
                        dir.mkdir()
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun extractFile(inputStream: InputStream, destFilePath: String) {
        val bos = BufferedOutputStream(FileOutputStream(destFilePath))
        val bytesIn = ByteArray(BUFFER_SIZE)
        var read: Int
        // read returns -1 at the end of the entry, and each pass writes only the bytes actually
        // read.
        while (inputStream.read(bytesIn).also { read = it } != -1) {
            bos.write(bytesIn, 0, read)
        }
        bos.close()
    }
}
