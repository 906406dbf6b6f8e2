/*
 * Fetches one page of the comic ranking as JSON from the API server. Each entry becomes a
 * MangacopyComic carrying its rank number, its popularity and a trend taken from rise_sort. A page
 * count is worked out from the reported total. A non-200 code gives a total page count of 0 with
 * an empty list, and any thrown error gives -1 with an empty list.
 */
package com.cyrerio.mangacopy.service

import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicRankData
import com.cyrerio.mangacopy.entity.MangacopyRankQueryParam
import org.json.JSONObject
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * 获取指定页漫画排行
 */
suspend fun MangacopyComicService.loadRankComicList(pageNo: Int, rankQueryParam: MangacopyRankQueryParam): MangacopyComicRankData {
    println("getRankComicList: pageNo:$pageNo, rankQueryParam:$rankQueryParam")
    try {
        val maxPerPage = 30
        // pageNo is 1-based: page 1 gives offset 0, and page 3 gives offset 60.
        val start = (pageNo - 1) * maxPerPage
        val url = "${getApiServerUrl()}/api/v3/ranks?type=1&date_type=${rankQueryParam.sortType.id}&audience_type=${rankQueryParam.rankType.id}&offset=${start}&limit=${maxPerPage}&_update=true"
        println("url = $url")
        val body = RxHttp.get(url).toAwaitString().await()
        val jsonObject = JSONObject(body)
        val code = jsonObject.getInt("code")
        if (code != 200) {
            return MangacopyComicRankData(0, emptyList())
        }
        val rankList = jsonObject.getJSONObject("results").getJSONArray("list")
        val list = ArrayList<MangacopyComic>()
        val size = rankList.length()
        for (i in 0 until size) {
            val jsonObj = rankList.getJSONObject(i)
            val rank = jsonObj.getInt("sort")
            val riseSort = jsonObj.getInt("rise_sort")
            // Only the sign of rise_sort matters: 5 gives "up", -2 gives "down" and 0 gives
            // "unchanged".
            val trend = if (riseSort > 0) "up" else if (riseSort < 0) "down" else "unchanged"
            val jsonObjComic = jsonObj.getJSONObject("comic")
            val comicPathWord = jsonObjComic.getString("path_word")
            val comicName = jsonObjComic.getString("name")
            val comicCover = jsonObjComic.getString("cover")
            val popular = jsonObjComic.getInt("popular")
            list.add(MangacopyComic(comicId = comicPathWord, title = comicName, coverUrl = comicCover, popular = popular, trend = trend, rankNo = rank))
        }
        val results = jsonObject.getJSONObject("results")
        val total = results.getInt("total")
        // Rounds up: a total of 61 gives 2 full pages, and the remainder of 1 adds a third page.
        var totalPage = total / maxPerPage
        if (total % maxPerPage > 0) {
            totalPage += 1
        }
        println("totalPage = $totalPage")
        return MangacopyComicRankData(totalPage, list)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    // Reached only after an exception, so -1 tells a failure apart from the 0 returned for a
    // non-200 code.
    return MangacopyComicRankData(-1, emptyList())
}
