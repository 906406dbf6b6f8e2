/*
 * Fetches one comic's detail JSON from the service's API server URL. It then asks the service for
 * each chapter group's list and builds a MangacopyComic from both. A code other than 200, or any
 * exception, yields an empty MangacopyComic(). A missing or mistyped field counts as an exception.
 * Groups with one of six known names fill fixed lists, and every other group is kept in a map
 * under its name.
 */
package com.cyrerio.mangacopy.service

import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicAuthor
import com.cyrerio.mangacopy.entity.MangacopyComicChapter
import com.cyrerio.mangacopy.entity.MangacopyComicType
import org.json.JSONArray
import org.json.JSONObject
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/********************
 * 获取漫画详情 *
 ********************/
suspend fun loadComicInfo(comicId: String, service: MangacopyComicService): MangacopyComic {
    println("getComicInfo: comicId:$comicId")
    try {
        val url = "${service.getApiServerUrl()}/api/v3/comic2/$comicId?platform=1&_update=true"
        println("url = $url")
        val jsonObject = JSONObject(RxHttp.get(url).toAwaitString().await())
        // The response's own code field must be 200; any other value returns the empty comic
        // before results is read.
        if (jsonObject.getInt("code") != 200) {
            return MangacopyComic()
        }
        val results = jsonObject.getJSONObject("results")
        val comic = results.getJSONObject("comic")
        // 章节分组：按分组名放入对应列表，其余分组按名字放入 otherChapterMap
        val chapters = mutableMapOf<String, List<MangacopyComicChapter>>()
        val groups = results.getJSONObject("groups")
        // One getChapterList call per group, in key order, each given the group's path_word and
        // count. Two groups with the same name keep only the later list.
        groups.keys().forEach { key ->
            val group = groups.getJSONObject(key)
            chapters[group.getString("name")] =
                service.getChapterList(comicId, group.getString("path_word"), group.getInt("count"))
        }
        // A group with one of these names fills its matching list below and is left out of
        // otherChapterMap. For example, groups named 默认 and A give singleChapterList from 默认 and a
        // map holding only A.
        val named = listOf("单行本", "默认", "全彩版", "其他系列", "Online版", "番外篇")
        // optString turns a JSON null datetime into the text "null", which replace empties; a
        // missing last_chapter gives an empty latestChapter.
        return MangacopyComic(
            uuid = comic.getString("uuid"),
            comicId = comic.getString("path_word"),
            title = comic.getString("name"),
            latestChapter = comic.optJSONObject("last_chapter")?.optString("name") ?: "",
            coverUrl = comic.getString("cover"),
            updateDate = comic.optString("datetime_updated").replace("null", ""),
            popular = comic.getInt("popular"),
            authorList = comic.getJSONArray("author").map { MangacopyComicAuthor(it.getString("path_word"), it.getString("name")) },
            typeList = comic.getJSONArray("theme").map { MangacopyComicType(it.getString("path_word"), it.getString("name")) },
            alias = if (comic.isNull("alias")) "" else comic.getString("alias"),
            status = comic.getJSONObject("status").getString("display"),
            area = comic.getJSONObject("region").getString("display"),
            summary = comic.getString("brief"),
            volChapterList = chapters["单行本"].orEmpty(),
            singleChapterList = chapters["默认"].orEmpty(),
            fullColorChapterList = chapters["全彩版"].orEmpty(),
            otherSeriesChapterList = chapters["其他系列"].orEmpty(),
            onlineChapterList = chapters["Online版"].orEmpty(),
            otherChapterList = chapters["番外篇"].orEmpty(),
            otherChapterMap = chapters.filterKeys { it !in named },
        )
    } catch (e: Throwable) {
        // Any failure gives the empty comic, as the other loaders do.
        e.printStackTrace()
    }
    return MangacopyComic()
}

/**
 * Converts elements in index order; an element that isn't a JSONObject throws, and the loader then
 * returns the empty comic.
 */
private fun <T> JSONArray.map(transform: (JSONObject) -> T): List<T> =
    (0 until length()).map { transform(getJSONObject(it)) }
