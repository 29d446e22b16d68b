// Stand-in for the device's media store (android.provider.MediaStore, the content provider of
// authority "media"), which Robolectric does not have. It answers the images, audio and video
// collections that the app's repositories query (the columns they project, sorted by one column)
// from the real files under a folder, the device's shared storage: DCIM/Camera/beach.jpg is an
// image of album "Camera". It opens those files, and takes what FilesRepository.insertVideoFile
// does: a pending insert (a new file under Movies/, Pictures/ or Music/), a "w" file descriptor
// and an update clearing IS_PENDING. Ids are given in path order when a file is first seen. The
// duration that MediaMetadataRetriever reads from an audio item (Robolectric's retriever reads no
// file) is told to it at registration, as ffprobe reports it.
package stubs.device

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

class MediaStoreProvider : ContentProvider() {

    /** The device's shared storage. */
    lateinit var root: File

    /** Relative path of each file seen -> its _ID. */
    private val ids = LinkedHashMap<String, Long>()
    private val pending = mutableSetOf<Long>()

    private enum class Kind(val segment: String, val insertDir: String, val types: Map<String, String>) {
        IMAGES("images", "Pictures/", mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png")),
        AUDIO("audio", "Music/", mapOf("mp3" to "audio/mpeg", "m4a" to "audio/mp4", "wav" to "audio/x-wav")),
        VIDEO("video", "Movies/", mapOf("mp4" to "video/mp4"))
    }

    private class Row(val id: Long, val file: File, val relativePath: String)

    override fun onCreate() = true

    /** content://media/<volume>/<images|audio|video>/media[/<id>] */
    private fun kindOf(uri: Uri): Kind? = uri.pathSegments.takeIf { it.size >= 3 && it[2] == "media" }
        ?.let { segments -> Kind.values().firstOrNull { it.segment == segments[1] } }

    private fun idOf(uri: Uri): Long? = uri.pathSegments.getOrNull(3)?.toLong()

    @Synchronized
    private fun rows(kind: Kind): List<Row> {
        root.walk().filter { it.isFile }.map { it.relativeTo(root).path }.sorted()
            .forEach { if (it !in ids) ids[it] = ids.size + 1L }
        return ids.mapNotNull { (path, id) ->
            File(root, path).takeIf { it.isFile && it.extension.lowercase() in kind.types }
                ?.let { Row(id, it, it.parentFile!!.relativeTo(root).path + "/") }
        }
    }

    private fun row(uri: Uri): Row {
        val kind = kindOf(uri) ?: throw FileNotFoundException("No media collection: $uri")
        return rows(kind).firstOrNull { it.id == idOf(uri) } ?: throw FileNotFoundException("No media item: $uri")
    }

    private fun Row.value(column: String, kind: Kind): Any? = when (column) {
        MediaColumns._ID -> id
        MediaColumns.DISPLAY_NAME -> file.name
        MediaColumns.RELATIVE_PATH -> relativePath
        MediaColumns.DATA -> file.absolutePath
        MediaColumns.DATE_ADDED, MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
        MediaColumns.SIZE -> file.length()
        MediaColumns.MIME_TYPE -> kind.types[file.extension.lowercase()]
        MediaColumns.IS_PENDING -> if (id in pending) 1 else 0
        else -> null
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        val kind = kindOf(uri) ?: return null
        require(selection == null) { "The media store stand-in takes no selection: $selection" }
        val columns = projection ?: arrayOf(
            MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.RELATIVE_PATH, MediaColumns.DATA,
            MediaColumns.DATE_ADDED, MediaColumns.SIZE, MediaColumns.MIME_TYPE
        )
        var rows = rows(kind).filter { if (idOf(uri) == null) it.id !in pending else it.id == idOf(uri) }
        // One sort column, e.g. "date_added DESC"; equal values keep the id order.
        sortOrder?.trim()?.split(Regex("\\s+"))?.let { terms ->
            val order = compareBy<Row> { it.value(terms[0], kind) as Comparable<*>? }
            rows = rows.sortedWith(if (terms.getOrNull(1).equals("DESC", true)) order.reversed() else order)
        }
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row.value(it, kind) }) } }
    }

    override fun getType(uri: Uri): String? = row(uri).let { kindOf(uri)!!.types[it.file.extension.lowercase()] }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val kind = requireNotNull(kindOf(uri)) { "No media collection: $uri" }
        val name = requireNotNull(values?.getAsString(MediaColumns.DISPLAY_NAME)) { "DISPLAY_NAME is required" }
        val file = File(File(root, values?.getAsString(MediaColumns.RELATIVE_PATH) ?: kind.insertDir), name)
        file.parentFile!!.mkdirs()
        check(file.createNewFile()) { "$file exists" }
        val id = ids.size + 1L
        ids[file.relativeTo(root).path] = id
        if (values?.getAsInteger(MediaColumns.IS_PENDING) == 1) pending += id
        return ContentUris.withAppendedId(uri, id)
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val id = row(uri).id
        when (values?.getAsInteger(MediaColumns.IS_PENDING)) {
            1 -> pending += id
            0 -> pending -= id
        }
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("The app deletes no media")

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(row(uri).file, ParcelFileDescriptor.parseMode(mode))

    companion object {
        /** The device's media the run starts with. */
        val MEDIA = File("stubs/device/media")

        /**
         * Lays [media] anew in [root] (the device's storage, written by the app's inserts) and
         * registers the stand-in with Robolectric for authority "media".
         */
        fun register(root: File = File("target/device-storage"), media: File = MEDIA): MediaStoreProvider {
            root.deleteRecursively()
            media.copyRecursively(root)
            val provider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
            provider.root = root
            provider.rows(Kind.AUDIO).forEach { row ->
                val uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.id)
                val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", row.file.path).start()
                val seconds = probe.inputStream.bufferedReader().readText().trim().also { probe.waitFor() }
                ShadowMediaMetadataRetriever.addMetadata(
                    DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    MediaMetadataRetriever.METADATA_KEY_DURATION,
                    (seconds.toDouble() * 1000).toLong().toString()
                )
            }
            return provider
        }
    }
}
