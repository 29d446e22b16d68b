// Stand-in for the app's content server (media.example, api.videoservice.example,
// test.videoservice.example): a small HTTPS server on this machine that answers the endpoints of
// data/api/RemoteService.kt from the data files beside it (catalog.json, mobile.json, files/,
// templates/). The host names reach it through the JVM's jdk.net.hosts.file (stubs/hosts); its
// certificate is made at start and put in the trust store the JVM reads.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object ContentServer {
    private const val PAGE_SIZE = 4
    private const val PASSWORD = "changeit"
    private const val RUNNING_KEY = "content.server.running"

    /** Folder of the data files; stubs/server under the project root. */
    var dataDir = File(System.getProperty("content.server.dir", "stubs/server"))

    /** Every request asked, as "METHOD host/path?query", for the log and for checks. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private var server: HttpsServer? = null

    val isRunning: Boolean get() = server != null && System.getProperties()[RUNNING_KEY] === server

    fun start(port: Int = 443) {
        if (isRunning) return
        // Each Robolectric sandbox loads its own copy of this object: stop the one another copy
        // left running, so this copy's server (and its request log) answers.
        (System.getProperties()[RUNNING_KEY] as? HttpsServer)?.stop(0)
        val keyStoreFile = makeKeyStore()
        val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream(keyStoreFile).use { load(it, PASSWORD.toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, PASSWORD.toCharArray()) }.keyManagers
        val sslContext = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        // Clients of this JVM trust the certificate made above (no other host is reachable here).
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // Listens where the hosts file points the content host names (127.0.0.1 in stubs/hosts).
        server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("media.example"), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(sslContext)
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
        System.getProperties()[RUNNING_KEY] = server
    }

    fun stop() {
        if (isRunning) {
            server?.stop(0)
            System.getProperties().remove(RUNNING_KEY)
        }
        server = null
    }

    private fun makeKeyStore(): File {
        val file = File(System.getProperty("java.io.tmpdir"), "content-server-${ProcessHandle.current().pid()}.p12")
        if (file.exists()) return file
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "content-server", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "30", "-dname", "CN=media.example", "-storetype", "PKCS12",
            "-ext", "SAN=dns:media.example,dns:api.videoservice.example,dns:test.videoservice.example,dns:localhost",
            "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
        file.deleteOnExit()
        return file
    }

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery?.let { "?$it" }.orEmpty()
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add("${exchange.requestMethod} $host$path$query")
        println("content server: ${exchange.requestMethod} $host$path$query $body")
        val catalog by lazy { JSONObject(File(dataDir, "catalog.json").readText()) }
        when {
            path == "/getallcategory.php" -> json(exchange, result(catalog.getJSONArray("categories")))
            path == "/getdatacategorywise1.php" -> {
                val request = JSONObject(body.ifEmpty { "{}" })
                val category = request.optString("cat", "Latest")
                val page = request.optInt("page", 1)
                val templates = catalog.getJSONArray("templates").let { all ->
                    (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("category") == category }
                }
                json(exchange, result(JSONArray(templates.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))))
            }
            path == "/mobile.json" -> send(exchange, 200, File(dataDir, "mobile.json").readBytes(), "application/json")
            path.startsWith("/v1/public/firebase") -> json(exchange, JSONObject().put("code", "200").put("msg", "ok"))
            path.startsWith("/templates/") && path.endsWith(".zip") -> zipTemplate(exchange, catalog, path)
            path.startsWith("/files/") -> {
                val file = File(dataDir, path.removePrefix("/")).canonicalFile
                if (file.isFile && file.path.startsWith(File(dataDir, "files").canonicalPath)) {
                    send(exchange, 200, file.readBytes(), contentType(file))
                } else send(exchange, 404, "not found".toByteArray(), "text/plain")
            }
            else -> send(exchange, 404, "not found".toByteArray(), "text/plain")
        }
    }

    /** The zip holds one folder named after the template's title, with its source folder's files. */
    private fun zipTemplate(exchange: HttpExchange, catalog: JSONObject, path: String) {
        val all = catalog.getJSONArray("templates")
        val template = (0 until all.length()).map { all.getJSONObject(it) }
            .firstOrNull { it.getString("video_zip").endsWith(path) }
        val source = template?.let { File(dataDir, "templates/" + it.getString("source")) }
        if (source == null || !source.isDirectory) {
            send(exchange, 404, "not found".toByteArray(), "text/plain")
            return
        }
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry(template.getString("title") + "/"))
                source.listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }.forEach { file ->
                    zip.putNextEntry(ZipEntry(template.getString("title") + "/" + file.name))
                    zip.write(file.readBytes())
                    zip.closeEntry()
                }
            }
        }.toByteArray()
        send(exchange, 200, bytes, "application/zip")
    }

    private fun result(payload: Any) = JSONObject().put("code", "200").put("msg", payload)

    private fun json(exchange: HttpExchange, value: JSONObject) =
        send(exchange, 200, value.toString().toByteArray(), "application/json")

    private fun contentType(file: File) = when (file.extension) {
        "mp4" -> "video/mp4"
        "png" -> "image/png"
        "jpg" -> "image/jpeg"
        else -> "application/octet-stream"
    }

    private fun send(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
