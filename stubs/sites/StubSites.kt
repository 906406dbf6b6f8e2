// Local stand-ins for the two comic sites, which this machine can't reach: 漫画柜 (HTML pages in
// the shapes that manhuagui4a/service parses) and 拷贝漫画 (the JSON API that mangacopy/service
// reads). Both serve the small catalogue in catalog.json on loopback; every page and list is
// computed from it per request (filters, sorting, search, paging), and images are solid PNGs.
// The tests and StartApp start them; the app reaches them only through its server settings.
package stubs.sites

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each site's base-URL property starts its server the first time it is read, on a free loopback
 * port with four daemon threads, so nothing listens until a caller asks for that URL. Every
 * exchange is logged to requests, and its query is split and URL-decoded, with a repeated key
 * keeping its last value. The path, parameters and base URL then go to the site handler, whose
 * Response is sent as is, and a handler that throws yields a 500 with a plain-text body. The
 * helpers build those Responses from the comics list, which appends numbered filler comics after
 * those in catalog.json.
 */
object StubSites {
    val catalog: JSONObject by lazy {
        JSONObject(StubSites::class.java.getResource("/catalog.json")!!.readText())
    }
    val comics: List<JSONObject> by lazy { catalog.getJSONArray("comics").objects() + (1..catalog.optInt("more_comics")).map(::filler) }

    /** Every request either stand-in has answered, as host, path and query, in order. */
    val requests = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** A plain numbered comic, so that lists run to more than one page on both sites. */
    private fun filler(n: Int): JSONObject = JSONObject(
        """{"id": "8${n.toString().padStart(3, '0')}", "path_word": "wuming$n", "uuid": "filler-$n", "name": "无名漫画$n",
        "subtitle": "", "alias": "", "year": "2023", "area": "china", "genres": [], "age": "shaonian", "letter": "w",
        "status": "lianzai", "authors": [{"id": "90", "path_word": "niming", "name": "佚名作者"}], "color": "999999",
        "updated": "2026-11-${(n % 28 + 1).toString().padStart(2, '0')}", "popular": ${n * 10}, "votes": [0, 0, 0, 0, 0],
        "views": {"day": 0, "week": 0, "month": 0, "total": $n}, "rise": 0, "audience": "female", "summary": "",
        "groups": [{"name": "单话", "copy": "默认", "copy_path": "default",
            "chapters": [{"id": "9${n.toString().padStart(3, '0')}", "uuid": "filler-$n-1", "name": "第1话", "pages": 1}]}],
        "comments": []}"""
    )

    /** Base URL of the 漫画柜 stand-in (pages, chapter images and covers). */
    val manhuagui: String by lazy { serve(ManhuaguiSite::handle) }

    /** Base URL of the 拷贝漫画 stand-in (API, recommend page and images). */
    val mangacopy: String by lazy { serve(MangacopySite::handle) }

    private fun serve(handler: (String, Map<String, String>, String) -> Response): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/") { exchange -> respond(exchange, handler, base) }
        server.executor = java.util.concurrent.Executors.newFixedThreadPool(4) { Thread(it).apply { isDaemon = true } }
        server.start()
        return base
    }

    private fun respond(exchange: HttpExchange, handler: (String, Map<String, String>, String) -> Response, base: String) {
        requests.add(exchange.requestHeaders.getFirst("Host") + exchange.requestURI.path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
        val response = try {
            handler(exchange.requestURI.path, query(exchange.requestURI.rawQuery), base)
        } catch (e: Exception) {
            e.printStackTrace()
            Response(500, "text/plain", "error".toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", response.type)
        exchange.sendResponseHeaders(response.code, response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    private fun query(raw: String?): Map<String, String> =
        raw?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val parts = it.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        } ?: emptyMap()

    fun comic(key: String, value: String): JSONObject? = comics.firstOrNull { it.getString(key) == value }

    fun chapters(comic: JSONObject): List<JSONObject> =
        comic.getJSONArray("groups").objects().flatMap { it.getJSONArray("chapters").objects() }

    /** The comic's comments: those in the catalogue, then numbered ones up to more_comments. */
    fun comments(comic: JSONObject): List<JSONObject> =
        comic.getJSONArray("comments").objects() + (1..comic.optInt("more_comments")).map { n ->
            JSONObject().put("id", "9${comic.getString("id")}$n").put("user", "读者$n").put("content", "第${n}条评论")
                .put("time", "2026-11-${(n % 28 + 1).toString().padStart(2, '0')} 12:00:00").put("quote", "")
                .put("replies", JSONArray())
        }

    /** A 1 to 5 vote score on a 0 to 10 scale, with one decimal. */
    fun score(comic: JSONObject): String {
        val votes = comic.getJSONArray("votes")
        val sum = (0 until 5).sumOf { votes.getInt(it) }
        if (sum == 0) return "0.0"
        return String.format(java.util.Locale.ROOT, "%.1f", (0 until 5).sumOf { votes.getInt(it) * (it + 1) } * 2.0 / sum)
    }

    fun <T> page(list: List<T>, offset: Int, limit: Int): List<T> = list.drop(offset).take(limit)

    fun html(body: String) = Response(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>$body</body></html>".toByteArray())

    fun json(results: Any) = Response(200, "application/json", JSONObject().put("code", 200).put("message", "ok").put("results", results).toString().toByteArray())

    fun notFound() = Response(404, "text/plain", "not found".toByteArray())

    /** A solid PNG of the given size and colour (hex rrggbb). */
    fun png(width: Int, height: Int, color: String): Response {
        val rgb = Integer.parseInt(color, 16)
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + x * 3] = (rgb shr 16).toByte(); row[2 + x * 3] = (rgb shr 8).toByte(); row[3 + x * 3] = rgb.toByte()
        }
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { out -> repeat(height) { out.write(row) } }
        val png = ByteArrayOutputStream()
        png.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            png.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
            png.write(type.toByteArray()); png.write(data)
            png.write(java.nio.ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", pixels.toByteArray())
        chunk("IEND", ByteArray(0))
        return Response(200, "image/png", png.toByteArray())
    }
}

class Response(val code: Int, val type: String, val body: ByteArray)

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }
