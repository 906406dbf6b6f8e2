/*
 * Loads recommended comics in two requests. It first scrapes the web server's recommend page for
 * its total page count and folds the requested page number into that range to get an offset. It
 * then queries the API server's recommendation endpoint and maps each entry, together with its
 * authors, into a MangacopyComic. A non-200 code or any thrown error gives an empty list.
 */
package com.cyrerio.mangacopy.service

import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicAuthor
import org.json.JSONObject
import org.jsoup.Jsoup
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * 获取指定页的推荐漫画
 */
suspend fun MangacopyComicService.loadRecommendedComicList(pageNo: Int): List<MangacopyComic> {
    try {
        val maxPerPage = 30
        val recommendUrl = "${getWebServerUrl()}/recommend"
        val content = RxHttp.get(recommendUrl).toAwaitString().await()
        val document = Jsoup.parse(content)
        val pagerElement = document.select("div.container>ul.page-all>li.page-total").last()
        // Pager text such as "/12" becomes 12 once the slash is removed. With no pager element,
        // totalPage is 0 and the offset stays 0.
        val totalPage = pagerElement?.text()?.let { it.replace("/", "").toInt() } ?: 0
        var start = 0
        println("totalPage = $totalPage")
        if (totalPage > 0) {
            // Wraps pageNo into the range 1 to totalPage: with 10 pages, page 13 leaves remainder
            // 3 and gives offset 60, while page 20 leaves remainder 0, maps to the last page and
            // gives offset 270.
            start = if (pageNo % totalPage > 0) (pageNo % totalPage - 1) * maxPerPage else (totalPage - 1) * maxPerPage
        }
        val url = "${getApiServerUrl()}/api/v3/recs?pos=3200102&limit=${maxPerPage}&offset=${start}"
        println("url = $url")
        val body = RxHttp.get(url).toAwaitString().await()
        val jsonObject = JSONObject(body)
        val code = jsonObject.getInt("code")
        if (code != 200) {
            return emptyList()
        }
        val recList = jsonObject.getJSONObject("results").getJSONArray("list")
        val list = ArrayList<MangacopyComic>()
        val size = recList.length()
        for (i in 0 until size) {
            val jsonObj = recList.getJSONObject(i)
            val pathWord = jsonObj.getJSONObject("comic").getString("path_word")
            val name = jsonObj.getJSONObject("comic").getString("name")
            val cover = jsonObj.getJSONObject("comic").getString("cover")
            val popular = jsonObj.getJSONObject("comic").getInt("popular")
            val authorArr = jsonObj.getJSONObject("comic").getJSONArray("author")
            val authorList = ArrayList<MangacopyComicAuthor>()
            val authorSize = authorArr.length()
            // Keeps each author's path_word and name, and an empty author array gives an empty
            // author list.
            for (j in 0 until authorSize) {
                val path = authorArr.getJSONObject(j).getString("path_word")
                val authorName = authorArr.getJSONObject(j).getString("name")
                authorList.add(MangacopyComicAuthor(pathWord = path, name = authorName))
            }
            list.add(MangacopyComic(comicId = pathWord, title = name, coverUrl = cover, popular = popular, authorList = authorList))
        }
        return list
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    // Reached only after an exception, which is printed and then swallowed.
    return emptyList()
}
