// Part of the 漫画柜 stand-in (see StubSites.kt): the site's HTML pages, score and comment JSON,
// chapter pages with their packed image script, and the images.
package stubs.sites

import org.json.JSONArray
import org.json.JSONObject
import stubs.sites.StubSites.chapters
import stubs.sites.StubSites.comic
import stubs.sites.StubSites.comics
import stubs.sites.StubSites.html
import stubs.sites.StubSites.score

object ManhuaguiSite {
    private const val PAGE_SIZE = 3
    private val GROUPS = listOf("area", "genre", "age", "year", "letter", "status")
    private val tags: JSONObject get() = StubSites.catalog.getJSONObject("tags")

    fun handle(path: String, query: Map<String, String>, base: String): Response {
        val segments = path.trim('/').split("/")
        return when {
            path == "/update/" -> updatePage(base)
            path.startsWith("/list/") -> listPage(path.removePrefix("/list/"), base)
            path.startsWith("/s/") -> searchPage(path.removePrefix("/s/").removeSuffix(".html"), base)
            path.startsWith("/rank/") -> rankPage(path.removePrefix("/rank/").removeSuffix(".html"))
            path == "/tools/vote.ashx" -> vote(query.getValue("bid"))
            path == "/tools/submit_ajax.ashx" -> commentPage(query.getValue("book_id"), query.getValue("page_index").toInt(), base)
            segments[0] == "comic" && segments.size == 2 -> comic("id", segments[1])?.let { detailPage(it, base) } ?: StubSites.notFound()
            segments[0] == "comic" && segments.size == 3 -> chapterPage(segments[1], segments[2].removeSuffix(".html"))
            segments[0] == "cover" -> StubSites.png(120, 160, comic("id", segments[1].removeSuffix(".png"))!!.getString("color"))
            segments[0] == "avatar" -> StubSites.png(40, 40, "888888")
            segments[0] == "ps" -> StubSites.png(300, 420, comic("id", segments[1])!!.getString("color"))
            else -> StubSites.notFound()
        }
    }

    private fun latest(comic: JSONObject) = comic.getJSONArray("groups").getJSONObject(0).getJSONArray("chapters").objects().last()

    private fun finished(comic: JSONObject) = comic.getString("status") == "wanjie"

    private fun tagsOf(comic: JSONObject) = listOf(comic.getString("area"), comic.getString("age"), comic.getString("year"),
        comic.getString("letter"), comic.getString("status")) + comic.getJSONArray("genres").strings()

    private fun updatePage(base: String): Response {
        val days = comics.groupBy { it.getString("updated") }.toSortedMap(reverseOrder())
        val body = days.entries.joinToString("") { (day, list) ->
            "<h5><span>$day</span></h5><div class=\"latest-list\"><ul>" + list.joinToString("") {
                "<li><a class=\"cover\" href=\"/comic/${it.getString("id")}/\" title=\"${it.getString("name")}\">" +
                    "<img src=\"\" data-src=\"$base/cover/${it.getString("id")}.png\"><span class=\"tt\">${latest(it).getString("name")}</span>" +
                    (if (finished(it)) "<span class=\"fd\">完结</span>" else "") + "</a><span class=\"dt\"><em>$day</em></span></li>"
            } + "</ul></div>"
        }
        return html("<div class=\"latest-cont\">$body</div>")
    }

    private fun filterNav(): String = "<div class=\"filter-nav\">" + GROUPS.joinToString("") { group ->
        "<div class=\"filter $group\"><label>$group</label><ul><li><a href=\"/list/\">全部</a></li>" +
            tags.getJSONArray(group).let { arr -> (0 until arr.length()).joinToString("") {
                val tag = arr.getJSONArray(it)
                "<li><a href=\"/list/${tag.getString(0)}/\">${tag.getString(1)}</a></li>"
            } } + "</ul></div>"
    } + "</div>"

    /** "/list/" + optional "tag_tag/" + optional "{index|update|view|rate}[_pN].html". */
    private fun listPage(rest: String, base: String): Response {
        val parts = rest.split("/").filter { it.isNotEmpty() }
        val file = parts.lastOrNull()?.takeIf { it.endsWith(".html") }?.removeSuffix(".html") ?: "index"
        val tagIds = (if (parts.lastOrNull()?.endsWith(".html") == true) parts.dropLast(1) else parts).firstOrNull()?.split("_") ?: emptyList()
        val sort = file.substringBefore("_p")
        val pageNo = file.substringAfter("_p", "1").toInt()
        val found = sorted(comics.filter { c -> tagIds.all { it in tagsOf(c) } }, sort)
        val prefix = "/list/" + (if (tagIds.isEmpty()) "" else tagIds.joinToString("_") + "/") + sort
        val items = StubSites.page(found, (pageNo - 1) * PAGE_SIZE, PAGE_SIZE).joinToString("") {
            val id = it.getString("id")
            "<li><a class=\"bcover\" href=\"/comic/$id/\" title=\"${it.getString("name")}\"><img src=\"$base/cover/$id.png\">" +
                "<span class=\"tt\">${latest(it).getString("name")}</span>" + (if (finished(it)) "<span class=\"fd\">完结</span>" else "") +
                "</a><p class=\"ell\"><a href=\"/comic/$id/\" title=\"${it.getString("name")}\">${it.getString("name")}</a></p>" +
                "<span class=\"updateon\">更新于：${it.getString("updated")} <em>${score(it)}</em></span></li>"
        }
        val list = if (found.isEmpty()) "<ul id=\"contList\"><li class=\"no\">暂无</li></ul>"
        else "<ul id=\"contList\">$items</ul>" + pager("AspNetPager1", prefix, found.size)
        return html(filterNav() + list)
    }

    /** Page links end in a link to the last page, followed by white space as the site writes it. */
    private fun pager(id: String, prefix: String, count: Int): String {
        val pages = (count + PAGE_SIZE - 1) / PAGE_SIZE
        return "<div id=\"$id\">" + (1..pages).joinToString("") { "<a href=\"${prefix}_p$it.html\">$it</a> " } +
            "<a href=\"${prefix}_p$pages.html\">尾页</a>\n  </div>"
    }

    private fun sorted(list: List<JSONObject>, sort: String): List<JSONObject> = when (sort) {
        "update" -> list.sortedByDescending { it.getString("updated") }
        "view" -> list.sortedByDescending { it.getJSONObject("views").getInt("total") }
        "rate" -> list.sortedByDescending { score(it).toDouble() }
        else -> list.sortedByDescending { it.getString("year") + it.getString("id") }
    }

    /** "{keyword}[_o1|_o2|_o3][_pN]": no suffix sorts by update, o1 by views, o2 newest, o3 by score. */
    private fun searchPage(rest: String, base: String): Response {
        val match = Regex("^(.*?)(_o([123]))?(_p(\\d+))?$").find(rest)!!
        val keyword = match.groupValues[1]
        val order = match.groupValues[3]
        val pageNo = match.groupValues[5].ifEmpty { "1" }.toInt()
        val found = sorted(comics.filter { c ->
            listOf(c.getString("name"), c.getString("alias"), c.getString("subtitle")).any { it.contains(keyword, true) } ||
                c.getJSONArray("authors").objects().any { it.getString("name").contains(keyword) }
        }, mapOf("1" to "view", "2" to "index", "3" to "rate")[order] ?: "update")
        if (found.isEmpty()) return html("<div id=\"PanelNoResult\">没有找到</div>")
        val items = StubSites.page(found, (pageNo - 1) * PAGE_SIZE, PAGE_SIZE).joinToString("") {
            val id = it.getString("id")
            val author = it.getJSONArray("authors").getJSONObject(0)
            "<li><div class=\"book-cover\"><a class=\"bcover\" href=\"/comic/$id/\" title=\"${it.getString("name")}\"><img src=\"$base/cover/$id.png\">" +
                (if (finished(it)) "<span class=\"fd\">完结</span>" else "") + "</a></div>" +
                "<div class=\"book-detail\"><dl><dd class=\"tags status\"><span><strong>状态：</strong><span>${if (finished(it)) "已完结" else "连载中"}</span>" +
                "<span>${it.getString("updated")} 更新</span><a href=\"/author/${author.getString("id")}/\">${author.getString("name")}</a></span></dd></dl></div>" +
                "<div class=\"book-score\"><p class=\"score-avg\"><strong>${score(it)}</strong></p></div></li>"
        }
        val suffix = if (order.isEmpty()) "" else "_o$order"
        return html("<div class=\"book-result\"><ul>$items</ul></div>" + pager("AspNetPagerResult", "/s/$keyword$suffix", found.size))
    }

    /** "" or "{type}" with an optional "_week|_month|_total"; without a type just "week|month|total". */
    private fun rankPage(rest: String): Response {
        val periods = listOf("week", "month", "total")
        val period = periods.firstOrNull { rest == it || rest.endsWith("_$it") } ?: "day"
        val type = if (rest in periods) "" else rest.removeSuffix("_$period")
        val ranked = comics.filter { type.isEmpty() || type in tagsOf(it) }
            .sortedByDescending { it.getJSONObject("views").getInt(period) }
        val rows = ranked.mapIndexed { index, it ->
            val rise = it.getInt("rise")
            val trend = if (rise > 0) "trend-up" else if (rise < 0) "trend-down" else "trend-no"
            (if (index == 3) "<tr class=\"rank-split\"><td colspan=\"7\"></td></tr>" else "") +
                "<tr><td class=\"rank-no\"><span>${index + 1}</span></td><td class=\"rank-title\"><h5><a href=\"/comic/${it.getString("id")}/\">${it.getString("name")}</a></h5>" +
                (if (finished(it)) "<span class=\"cGreen\">完结</span>" else "") + "</td><td><div class=\"rank-author\">" +
                it.getJSONArray("authors").objects().joinToString("") { a -> "<a href=\"/author/${a.getString("id")}/\">${a.getString("name")}</a>" } +
                "</div></td><td><div class=\"rank-update\"><a title=\"${latest(it).getString("name")}\">${latest(it).getString("name")}</a></div></td>" +
                "<td class=\"rank-time\">${it.getString("updated")}</td><td class=\"rank-score\">${score(it)}</td><td class=\"rank-trend\"><span class=\"$trend\"></span></td></tr>"
        }
        return html("<table class=\"rank-detail\"><tr><th>排名</th></tr><tr><td>$period</td></tr>${rows.joinToString("")}</table>")
    }

    private fun vote(id: String): Response {
        val votes = comic("id", id)!!.getJSONArray("votes")
        val data = JSONObject()
        for (i in 0 until 5) data.put("s${i + 1}", votes.getInt(i))
        return Response(200, "application/json", JSONObject().put("success", true).put("data", data).toString().toByteArray())
    }

    private fun tagName(group: String, id: String): String = tags.getJSONArray(group).let { arr ->
        (0 until arr.length()).map { arr.getJSONArray(it) }.first { it.getString(0) == id }.getString(1)
    }

    private fun chapterList(comic: JSONObject): String = comic.getJSONArray("groups").objects().joinToString("") { group ->
        val chapters = group.getJSONArray("chapters").objects()
        "<h4><span>${group.getString("name")}</span></h4>" +
            (if (chapters.size > 2) "<div class=\"chapter-page cf mt10\"><ul><li><a>1-${chapters.size}</a></li></ul></div>" else "") +
            "<div class=\"chapter-list cf mt10\"><ul>" + chapters.reversed().joinToString("") {
                "<li><a href=\"/comic/${comic.getString("id")}/${it.getString("id")}.html\" title=\"${it.getString("name")}\">" +
                    "<span>${it.getString("name")}<i>${it.getInt("pages")}p</i></span></a></li>"
            } + "</ul></div>"
    }

    private fun detailPage(comic: JSONObject, base: String): Response {
        val id = comic.getString("id")
        val last = latest(comic)
        val alias = comic.getString("alias").let { if (it.isEmpty()) "<span>暂无</span>" else "<a href=\"/comic/$id/\">$it</a>" }
        val chapters = chapterList(comic)
        return html(
            "<div class=\"book-cover fl\"><p class=\"hcover\"><img src=\"$base/cover/$id.png\">" +
                (if (finished(comic)) "<span class=\"finish\">已完结</span>" else "<span class=\"serial\">连载中</span>") + "</p></div>" +
                "<div class=\"book-title\"><h1>${comic.getString("name")}</h1><h2>${comic.getString("subtitle")}</h2></div>" +
                "<ul class=\"detail-list cf\">" +
                "<li><span><strong>出品年代：</strong><a href=\"/list/${comic.getString("year")}/\">${tagName("year", comic.getString("year"))}</a></span>" +
                "<span><strong>漫画地区：</strong><a href=\"/list/${comic.getString("area")}/\">${tagName("area", comic.getString("area"))}</a></span></li>" +
                "<li><span><strong>漫画剧情：</strong>" + comic.getJSONArray("genres").strings().joinToString("") { "<a href=\"/list/$it/\">${tagName("genre", it)}</a>" } +
                "</span><span><strong>漫画作者：</strong>" + comic.getJSONArray("authors").objects().joinToString("") { "<a href=\"/author/${it.getString("id")}/\">${it.getString("name")}</a>" } +
                "</span></li><li><span><strong>漫画别名：</strong>$alias</span></li>" +
                "<li class=\"status\"><span><strong>漫画状态：</strong><span class=\"red\">${if (finished(comic)) "已完结" else "连载中"}</span>" +
                "<span class=\"red\">${comic.getString("updated")}</span><a href=\"/comic/$id/${last.getString("id")}.html\">${last.getString("name")}</a></span></li></ul>" +
                "<div id=\"intro-all\"><p>${comic.getString("summary")}</p></div>" +
                // One comic keeps its chapter list only in the packed page state, as the site does for some.
                if (comic.optBoolean("viewstate")) "<div class=\"chapter cf mt16\"></div><input type=\"hidden\" id=\"__VIEWSTATE\" value=\"${LZString.compressToBase64(chapters)}\">"
                else "<div class=\"chapter cf mt16\">$chapters</div>"
        )
    }

    private fun commentPage(id: String, pageNo: Int, base: String): Response {
        val all = StubSites.comments(comic("id", id)!!)
        val page = StubSites.page(all, (pageNo - 1) * 30, 30)
        val byId = all.associateBy { it.getString("id") }
        val comments = JSONObject()
        (page + page.mapNotNull { byId[it.getString("quote")] }).forEach {
            comments.put(it.getString("id"), JSONObject().put("user_name", it.getString("user")).put("avatar", "$base/avatar/${it.getString("id")}.png")
                .put("content", it.getString("content")).put("add_time", it.getString("time")))
        }
        val ids = JSONArray(page.map { c -> c.getString("id") + c.getString("quote").let { if (it.isEmpty()) "" else ",$it" } })
        return Response(200, "application/json", JSONObject().put("total", all.size).put("commentIds", ids).put("comments", comments).toString().toByteArray())
    }

    /** The chapter page: image data packed as the site packs it (word list, base-a keys, LZString). */
    private fun chapterPage(comicId: String, chapterId: String): Response {
        val chapter = chapters(comic("id", comicId)!!).first { it.getString("id") == chapterId }
        val path = "/ps/$comicId/$chapterId/"
        val e = 1767225600
        val data = JSONObject().put("bid", comicId.toInt()).put("cid", chapterId.toInt())
            .put("files", JSONArray((1..chapter.getInt("pages")).map { "$it.png" }))
            .put("path", path).put("sl", JSONObject().put("e", e).put("m", "m" + Integer.toHexString(path.hashCode() xor e)))
        val plain = "SMH.imgData($data).preInit();"
        val radix = 62
        val words = Regex("\\b\\w+\\b").findAll(plain).map { it.value }.distinct().toList()
        val keys = words.indices.associate { words[it] to key(radix, it) }
        val packed = Regex("\\b\\w+\\b").replace(plain) { keys.getValue(it.value) }
        // A word equal to its own key is left empty in the list, as the packer does.
        val list = words.mapIndexed { i, w -> if (w == key(radix, i)) "" else w }.joinToString("|")
        // The function in the script returns p unchanged, so running it yields only the keyed
        // text. The image data come out only for a reader that replaces each key with its word
        // from the list, which the usual p,a,c,k,e,d unpacker's function does itself.
        val script = "window[\"\\x65\\x76\\x61\\x6c\"](function(p,a,c,k,e,d){e=function(c){return c};return p;}" +
            "('$packed;',$radix,${words.size},'${LZString.compressToBase64(list)}'['\\x73\\x70\\x6c\\x69\\x63']('\\x7c'),0,{}))"
        return html("<div id=\"mangaBox\"></div><script type=\"text/javascript\">$script</script>")
    }

    private fun key(radix: Int, n: Int): String {
        val digit = n % radix
        val c = if (digit < 10) '0' + digit else if (digit < 36) 'a' + (digit - 10) else 'A' + (digit - 36)
        return (if (n < radix) "" else key(radix, n / radix)) + c
    }
}
