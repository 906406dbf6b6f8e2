/*
 * Fetches manga listings, tags, chapters, images and comments from a remote JSON API and maps them
 * into entity objects, always running the work on Dispatchers.IO. The server base URLs are read
 * from shared preferences on every request, so a changed setting applies to the next call without
 * recreating the service. The home, tag and chapter methods build their URL, await the body
 * through RxHttp, check that the top-level "code" is 200 and parse "results" themselves. They turn
 * failures into empty or partial results instead of throwing. The other public methods only switch
 * dispatcher and delegate to top-level loader functions, some of which receive this service so
 * they can read the same URLs.
 */
package com.cyrerio.mangacopy.service

import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicAuthor
import com.cyrerio.mangacopy.entity.MangacopyComicChapter
import com.cyrerio.mangacopy.entity.MangacopyComicChapterImage
import com.cyrerio.mangacopy.entity.MangacopyComicCommentData
import com.cyrerio.mangacopy.entity.MangacopyComicData
import com.cyrerio.mangacopy.entity.MangacopyComicQueryParam
import com.cyrerio.mangacopy.entity.MangacopyComicRankData
import com.cyrerio.mangacopy.entity.MangacopyHomeComic
import com.cyrerio.mangacopy.entity.MangacopyRankQueryParam
import com.cyrerio.manhuagui4a.entity.Tag
import com.cyrerio.manhuagui4a.entity.TagType
import com.cyrerio.manhuagui4a.utils.Constants.MANGACOPY_API_SERVER_URL_01
import com.cyrerio.manhuagui4a.utils.Constants.MANGACOPY_WEB_SERVER_URL
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_MANGACOPY_API_SERVER_URL
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_MANGACOPY_WEB_SERVER_URL
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.json.JSONObject

import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * Holds no state of its own; everything it needs per request comes from shared preferences.
 */
class MangacopyComicService @Inject constructor() {

    /**
     * Builds two sections in a fixed order, hot updates parsed from homeIndex and then page 1 of
     * the recommended list. A non-200 code or any exception, including a missing JSON key, yields
     * an empty list rather than a partial one.
     */
    suspend fun getHomeComicList(): List<MangacopyHomeComic> {
        return withContext(Dispatchers.IO) {
            try {
                val url = "${getApiServerUrl()}/api/v3/h5/homeIndex"
                println("url = $url")
                val resp = RxHttp.get(url).toAwaitString().await()
                val respJson = JSONObject(resp)
                // Any other code skips parsing entirely, so callers cannot tell a server refusal
                // from an empty home page.
                if (respJson.getInt("code") == 200) {
                    val ret = mutableListOf<MangacopyHomeComic>()
                    // 处理热门更新
                    var resultsJSONArray = respJson.getJSONObject("results").getJSONArray("hotComics")
                    val len = resultsJSONArray.length()
                    var comics = mutableListOf<MangacopyComic>()
                    for (index in 0 until len) {
                        val result = resultsJSONArray.getJSONObject(index)
                        val pathWord = result.getJSONObject("comic").getString("path_word")
                        val name = result.getJSONObject("comic").getString("name")
                        val lastChapterName = result.getJSONObject("comic").getString("last_chapter_name")
                        val cover = result.getJSONObject("comic").getString("cover")
                        val datetimeUpdated = result.getJSONObject("comic").getString("datetime_updated")
                        val popular = result.getJSONObject("comic").getInt("popular")
                        // getJSONArray throws if "author" is absent, which aborts the whole home
                        // list through the catch below; an empty array just gives an empty author
                        // list.
                        val authorJSONArray = result.getJSONObject("comic").getJSONArray("author")
                        val authors = mutableListOf<MangacopyComicAuthor>()
                        val authorLen = authorJSONArray.length()
                        for (authorIndex in 0 until authorLen) {
                            val authorPathWord = authorJSONArray.getJSONObject(authorIndex).getString("path_word")
                            val authorName = authorJSONArray.getJSONObject(authorIndex).getString("name")
                            authors.add(MangacopyComicAuthor(authorPathWord, authorName))
                        }
                        // The "path_word" becomes the comicId, the same value later placed into
                        // chapter URLs by getChapterList.
                        comics.add(MangacopyComic(comicId = pathWord, title = name, latestChapter = lastChapterName, coverUrl = cover, updateDate = datetimeUpdated, popular = popular, authorList = authors))
                    }
                    ret.add(MangacopyHomeComic("热门更新", comics))
                    // 处理漫画推荐
                    ret.add(MangacopyHomeComic("漫画推荐", getRecommendedComicList(1)))
                    return@withContext ret
                }
                return@withContext listOf()
            } catch (t: Throwable) {
                t.printStackTrace()
                return@withContext listOf()
            }
        }
    }

    /**
     * Thin dispatcher switch; the loader is not handed this service.
     */
    suspend fun getRecommendedComicList(pageNo: Int): List<MangacopyComic> {
        return withContext(Dispatchers.IO) {
            return@withContext loadRecommendedComicList(pageNo)
        }
    }

    suspend fun getRankComicList(pageNo: Int, rankQueryParam: MangacopyRankQueryParam): MangacopyComicRankData {
        return withContext(Dispatchers.IO) {
            return@withContext loadRankComicList(pageNo, rankQueryParam)
        }
    }

    /**
     * Passes this service so the fetcher can read the configured server URLs.
     */
    suspend fun getComicsList(pageNo: Int, queryParam: MangacopyComicQueryParam): MangacopyComicData {
        return withContext(Dispatchers.IO) {
            return@withContext fetchComicsList(pageNo, queryParam, this@MangacopyComicService)
        }
    }

    /**
     * Returns two tag groups, themes fetched from the API and a fixed region-and-status group.
     * Both groups start with an "ALL" entry, so the first item in each is the no-filter choice.
     */
    suspend fun getComicQueryTagList(): List<TagType> {
        return withContext(Dispatchers.IO) {
            try {
                // A single request with limit=500 and offset 0, so at most 500 themes are ever
                // listed; there is no paging.
                var url = "${getApiServerUrl()}/api/v3/theme/comic/count?free_type=1&limit=500&offset=0&_update=true"
                println("url = $url")
                var resp = RxHttp.get(url).toAwaitString().await()
                var respJson = JSONObject(resp)
                if (respJson.getInt("code") == 200) {
                    // 处理题材
                    var resultsJSONArray = respJson.getJSONObject("results").getJSONArray("list")
                    val len = resultsJSONArray.length()
                    val tags = mutableListOf<Tag>()
                    tags.add(Tag(id = "ALL", name = "全部"))
                    for (index in 0 until len) {
                        val result = resultsJSONArray.getJSONObject(index)
                        val pathWord = result.getString("path_word")
                        val name = result.getString("name")
                        tags.add(Tag(id = pathWord, name = name))
                    }
                    var ret = mutableListOf<TagType>()
                    ret.add(TagType(name = "题材", tagList = tags))
                    // 处理地区和状态
                    ret.add(TagType(name = "地区和状态", tagList = listOf(
                        Tag(id = "ALL", name = "全部"),
                        Tag(id = "japan", name = "日漫"),
                        Tag(id = "korea", name = "韩漫"),
                        Tag(id = "west", name = "美漫"),
                        Tag(id = "finish", name = "已完结"),
                    )))
                    return@withContext ret
                }
                return@withContext listOf()
            } catch (t: Throwable) {
                t.printStackTrace()
                return@withContext listOf()
            }
        }
    }

    suspend fun getComicInfo(comicId: String): MangacopyComic {
        return withContext(Dispatchers.IO) {
            return@withContext loadComicInfo(comicId, this@MangacopyComicService)
        }
    }

    /**
     * Pages through the chapter list 200 at a time, using totalCount to decide how many requests
     * to make. For example, totalCount 450 gives 450/200 = 2 plus 1 for the remainder 50, so 3
     * pages with offsets 0, 200 and 400. A totalCount of 0 or less gives 0 pages, no request and
     * an empty list.
     */
    suspend fun getChapterList(comicId: String, groupType: String, totalCount: Int): List<MangacopyComicChapter> {
        return withContext(Dispatchers.IO) {
            val ret = mutableListOf<MangacopyComicChapter>()
            var pageCount = totalCount / 200
            if (totalCount % 200 > 0) {
                pageCount += 1
            }
            for (pageNo in 1..pageCount) {
                // Must stay equal to the 200 used to compute pageCount, or offsets would skip or
                // repeat chapters.
                val limit = 200
                val offset = limit * (pageNo - 1)
                try {
                    var url = "${getApiServerUrl()}/api/v3/comic/$comicId/group/$groupType/chapters?limit=${limit}&offset=${offset}&_update=true"
                    println("chapterUrl = $url")
                    var resp = RxHttp.get(url).toAwaitString().await()
                    var respJson = JSONObject(resp)
                    // 加个延时
                    delay(500)
                    // A non-200 page is skipped silently and the loop moves on, leaving a gap in
                    // the returned chapters.
                    if (respJson.getInt("code") == 200) {
                        // 处理章节
                        var resultsJSONArray = respJson.getJSONObject("results").getJSONArray("list")
                        val len = resultsJSONArray.length()
                        for (index in 0 until len) {
                            val result = resultsJSONArray.getJSONObject(index)
                            val uuid = result.getString("uuid")
                            val ordered = result.getInt("ordered")
                            val name = result.getString("name")
                            val type = result.getInt("type")
                            val size = result.getInt("size")
                            // For a JSON null, optString yields the text "null" and for an absent
                            // key an empty string; the replace makes both empty, so an empty
                            // prevId or nextId marks no neighbouring chapter.
                            val prev = result.optString("prev").replace("null", "")
                            val next = result.optString("next").replace("null", "")
                            ret.add(MangacopyComicChapter(id = uuid, orderNo = ordered, title = name, type = type, pageCount = size, prevId = prev, nextId = next))
                        }
                    }
                } catch (t: Throwable) {
                    // Stops at the first failing page and returns the chapters gathered so far, so
                    // the caller may get a partial list without an error.
                    t.printStackTrace()
                    return@withContext ret
                }
            }
            return@withContext ret
        }
    }

    suspend fun getComicChapterImageList(comicId: String, chapterId: String): List<MangacopyComicChapterImage> {
        return withContext(Dispatchers.IO) {
            return@withContext fetchComicChapterImageList(comicId, chapterId, this@MangacopyComicService)
        }
    }

    /**
     * The defaults for pageNo and commentId are forwarded unchanged to the fetcher.
     */
    suspend fun getComicCommentList(pageNo: Int = 1, comicUUID: String, commentId: String = ""): MangacopyComicCommentData {
        return withContext(Dispatchers.IO) {
            return@withContext fetchComicCommentList(pageNo, comicUUID, commentId, this@MangacopyComicService)
        }
    }

    /**
     * Falls back to the built-in constant when the preference is unset; internal so the module's
     * loader functions can build URLs from it.
     */
    internal fun getApiServerUrl(): String {
        return SharedPreferencesUtils.getString(SETTING_MANGACOPY_API_SERVER_URL, MANGACOPY_API_SERVER_URL_01)
    }

    /**
     * The web site that serves the recommend page, read on every request like the API server.
     */
    internal fun getWebServerUrl(): String {
        return SharedPreferencesUtils.getString(SETTING_MANGACOPY_WEB_SERVER_URL, MANGACOPY_WEB_SERVER_URL)
    }
}
