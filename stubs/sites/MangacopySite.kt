// Part of the 拷贝漫画 stand-in (see StubSites.kt): the JSON API in its {"code":200,"results":...}
// envelope, the web recommend page, and the images.
package stubs.sites

import org.json.JSONArray
import org.json.JSONObject
import stubs.sites.StubSites.comic
import stubs.sites.StubSites.comics
import stubs.sites.StubSites.json
import stubs.sites.StubSites.page

/**
 * Routes each request, by its exact path or by its path segments, to JSON built from the StubSites
 * catalog. List endpoints pass the offset and limit query values (0 and 20 when absent) to page,
 * and report the full match count as total. Comics take their fields from brief, which detail
 * extends with tags, a status display and the chapter groups keyed by copy_path. Chapter lists
 * give each chapter its neighbours' uuids and an ordered value of ten times its 1-based place.
 * Cover, avatar and image paths return generated PNGs in the comic's colour, and any path that
 * matches no branch gets StubSites.notFound().
 */
object MangacopySite {
    private const val REC_PAGE = 30

    fun handle(path: String, query: Map<String, String>, base: String): Response {
        val segments = path.trim('/').split("/")
        val offset = query["offset"]?.toInt() ?: 0
        val limit = query["limit"]?.toInt() ?: 20
        return when {
            path == "/api/v3/h5/homeIndex" -> json(JSONObject().put("hotComics", JSONArray(
                comics.sortedByDescending { it.getString("updated") }.map { JSONObject().put("comic", brief(it, base)) })))
            path == "/recommend" -> StubSites.html("<div class=\"container\"><ul class=\"page-all\"><li class=\"page-total\">/" +
                "${(recommended().size + REC_PAGE - 1) / REC_PAGE}</li></ul></div>")
            path == "/api/v3/recs" -> list(page(recommended(), offset, limit).map { JSONObject().put("comic", brief(it, base)) }, recommended().size)
            path == "/api/v3/ranks" -> {
                val period = query.getValue("date_type")
                val ranked = comics.filter { it.getString("audience") == query["audience_type"] }
                    .sortedByDescending { it.getJSONObject("views").getInt(period) }
                list(page(ranked, offset, limit).map {
                    JSONObject().put("sort", ranked.indexOf(it) + 1).put("rise_sort", it.getInt("rise")).put("comic", brief(it, base))
                }, ranked.size)
            }
            path == "/api/v3/comics" -> {
                val found = comics.filter { c -> query["theme"]?.let { it in c.getJSONArray("genres").strings() } ?: true }
                    .filter { c -> query["top"]?.let { if (it == "finish") c.getString("status") == "wanjie" else c.getString("area") == it } ?: true }
                val ordering = query["ordering"] ?: "-datetime_updated"
                val key = { c: JSONObject -> if (ordering.endsWith("popular")) c.getInt("popular").toString().padStart(12, '0') else c.getString("updated") }
                val sorted = if (ordering.startsWith("-")) found.sortedByDescending(key) else found.sortedBy(key)
                list(page(sorted, offset, limit).map { brief(it, base) }, sorted.size)
            }
            path == "/api/v3/search/comic" -> {
                val q = query["q"] ?: ""
                val found = comics.filter { c -> listOf(c.getString("name"), c.getString("alias")).any { it.isNotEmpty() && it.contains(q) } ||
                    c.getJSONArray("authors").objects().any { it.getString("name").contains(q) } }
                list(page(found, offset, limit).map { brief(it, base) }, found.size)
            }
            path == "/api/v3/theme/comic/count" -> StubSites.catalog.getJSONObject("tags").getJSONArray("genre").let { arr ->
                list((0 until arr.length()).map { arr.getJSONArray(it) }.map { tag ->
                    JSONObject().put("path_word", tag.getString(0)).put("name", tag.getString(1))
                        .put("count", comics.count { tag.getString(0) in it.getJSONArray("genres").strings() })
                }, arr.length())
            }
            segments.take(3) == listOf("api", "v3", "comic2") -> comic("path_word", segments[3])?.let { detail(it, base) } ?: StubSites.notFound()
            segments.size == 7 && segments[6] == "chapters" -> {
                val group = groups(comic("path_word", segments[3])!!).first { it.getString("copy_path") == segments[5] }
                val chapters = group.getJSONArray("chapters").objects()
                list(page(chapters, offset, limit).map { c ->
                    val i = chapters.indexOf(c)
                    JSONObject().put("uuid", c.getString("uuid")).put("ordered", (i + 1) * 10).put("name", c.getString("name"))
                        .put("type", 1).put("size", c.getInt("pages"))
                        .put("prev", chapters.getOrNull(i - 1)?.getString("uuid") ?: JSONObject.NULL)
                        .put("next", chapters.getOrNull(i + 1)?.getString("uuid") ?: JSONObject.NULL)
                }, chapters.size)
            }
            segments.size == 6 && segments[4] == "chapter2" -> {
                val chapter = StubSites.chapters(comic("path_word", segments[3])!!).first { it.getString("uuid") == segments[5] }
                // The contents come out of order; words gives each one's place, as the API does.
                val order = (0 until chapter.getInt("pages")).sortedByDescending { (it * 7) % 5 * 100 + it }
                json(JSONObject().put("chapter", JSONObject()
                    .put("contents", JSONArray(order.map { JSONObject().put("url", "$base/img/${chapter.getString("uuid")}/$it.png") }))
                    .put("words", JSONArray(order))))
            }
            path == "/api/v3/comments" -> comments(query, offset, limit, base)
            segments[0] == "cover" -> StubSites.png(120, 160, comic("path_word", segments[1].removeSuffix(".png"))!!.getString("color"))
            segments[0] == "avatar" -> StubSites.png(40, 40, "777777")
            segments[0] == "img" -> {
                val comic = comics.first { c -> StubSites.chapters(c).any { it.getString("uuid") == segments[1] } }
                val chapter = StubSites.chapters(comic).first { it.getString("uuid") == segments[1] }
                // A chapter marked tall has one long strip page, for the top-to-bottom reading mode.
                if (chapter.optBoolean("tall") && segments[2] == "0.png") StubSites.png(300, 2400, comic.getString("color"))
                else StubSites.png(300, 420, comic.getString("color"))
            }
            else -> StubSites.notFound()
        }
    }

    private fun list(items: List<JSONObject>, total: Int) = json(JSONObject().put("list", JSONArray(items)).put("total", total))

    private fun recommended() = StubSites.catalog.getJSONArray("recommend").strings().map { comic("path_word", it)!! }

    private fun groups(comic: JSONObject) = comic.getJSONArray("groups").objects()

    private fun brief(comic: JSONObject, base: String): JSONObject = JSONObject()
        .put("path_word", comic.getString("path_word")).put("name", comic.getString("name"))
        .put("cover", "$base/cover/${comic.getString("path_word")}.png").put("popular", comic.getInt("popular"))
        .put("datetime_updated", comic.getString("updated"))
        .put("last_chapter_name", latestName(comic))
        .put("author", JSONArray(comic.getJSONArray("authors").objects().map {
            JSONObject().put("path_word", it.getString("path_word")).put("name", it.getString("name"))
        }))

    private fun detail(comic: JSONObject, base: String): Response {
        val tags = StubSites.catalog.getJSONObject("tags")
        fun name(group: String, id: String) = tags.getJSONArray(group).let { arr ->
            (0 until arr.length()).map { arr.getJSONArray(it) }.first { it.getString(0) == id }.getString(1)
        }
        val info = brief(comic, base)
            .put("uuid", comic.getString("uuid"))
            .put("alias", comic.getString("alias").ifEmpty { null } ?: JSONObject.NULL)
            .put("brief", comic.getString("summary"))
            .put("last_chapter", JSONObject().put("name", latestName(comic)))
            .put("status", JSONObject().put("display", if (comic.getString("status") == "wanjie") "已完结" else "连载中"))
            .put("region", JSONObject().put("display", name("area", comic.getString("area"))))
            .put("theme", JSONArray(comic.getJSONArray("genres").strings().map { JSONObject().put("path_word", it).put("name", name("genre", it)) }))
        val groups = JSONObject()
        groups(comic).forEach {
            groups.put(it.getString("copy_path"), JSONObject().put("path_word", it.getString("copy_path"))
                .put("name", it.getString("copy")).put("count", it.getJSONArray("chapters").length()))
        }
        return json(JSONObject().put("comic", info).put("groups", groups))
    }

    private fun latestName(comic: JSONObject) = groups(comic)[0].getJSONArray("chapters").objects().last().getString("name")

    /** Comments of a comic (by its uuid), or with reply_id the replies of one comment. */
    private fun comments(query: Map<String, String>, offset: Int, limit: Int, base: String): Response {
        val comic = comic("uuid", query.getValue("comic_id"))!!
        val all = StubSites.comments(comic)
        val replyTo = query["reply_id"].orEmpty()
        val entries = if (replyTo.isEmpty()) all.map { it to null }
        else all.first { it.getString("id") == replyTo }.let { parent -> parent.getJSONArray("replies").objects().map { it to parent } }
        return list(page(entries, offset, limit).map { (c, parent) ->
            JSONObject().put("id", c.getString("id")).put("user_name", c.getString("user"))
                .put("parent_user_name", parent?.getString("user") ?: JSONObject.NULL)
                .put("user_avatar", "$base/avatar/${c.getString("id")}.png").put("comment", c.getString("content"))
                .put("create_at", c.getString("time")).put("count", c.optJSONArray("replies")?.length() ?: 0)
        }, entries.size)
    }
}
