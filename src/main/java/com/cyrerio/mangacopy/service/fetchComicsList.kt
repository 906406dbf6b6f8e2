/*
 * Fetches one page of comics from the API server, either as a filtered listing or as a keyword
 * search, and converts each JSON entry into a MangacopyComic. The comics are then grouped into
 * MangacopyComicRow objects of two and returned, with a rounded-up page count, inside
 * MangacopyComicData. A page count of 0 with no rows means the server code was not 200, and -1
 * means the request or parsing threw.
 */
package com.cyrerio.mangacopy.service

import com.cyrerio.mangacopy.entity.MangacopyComic
import com.cyrerio.mangacopy.entity.MangacopyComicData
import com.cyrerio.mangacopy.entity.MangacopyComicQueryParam
import com.cyrerio.mangacopy.entity.MangacopyComicRow
import org.json.JSONObject
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp
import java.net.URLEncoder

/********************
 * 获取漫画列表 *
 ********************/
suspend fun fetchComicsList(
    pageNo: Int,
    queryParam: MangacopyComicQueryParam,
    service: MangacopyComicService
): MangacopyComicData {
    println("getComicsList: pageNo:$pageNo, queryParam:$queryParam")
    try {
        val pageSize = 30
        // Pages start at 1 with 30 items each, so page 1 reads from offset 0 and page 3 from
        // offset 60.
        val offset = (pageNo - 1) * pageSize
        var url = "${service.getApiServerUrl()}/api/v3/comics?free_type=1&limit=$pageSize&offset=$offset&ordering=${queryParam.sortType.id}&_update=true"
        var theme: String? = queryParam.theme
        // The value ALL means no filter, so the theme parameter is left out of the query. The area
        // filter below follows the same rule and is sent as the top parameter.
        if (theme == "ALL") {
            theme = null
        }
        if (theme != null) {
            url += "&theme=$theme"
        }
        var area: String? = queryParam.area
        if (area == "ALL") {
            area = null
        }
        if (area != null) {
            url += "&top=$area"
        }
        val keyword = queryParam.keyword
        if (keyword.isNotBlank()) {
            // the search keyword is user input, so it is encoded before going into the query
            val encodedKeyword = URLEncoder.encode(keyword, "UTF-8")
            // A non-blank keyword replaces the whole URL, so ordering, theme and area are not sent
            // with a search; only the paging values carry over.
            url = "${service.getApiServerUrl()}/api/v3/search/comic?platform=1&q=$encodedKeyword&limit=${pageSize}&offset=${offset}&q_type=&_update=true"
        }
        println("url = $url")
        val responseText = RxHttp.get(url)
            .toAwaitString()
            .await()
        try {
            val jsonObject = JSONObject(responseText)
            val code = jsonObject.getInt("code")
            if (code == 200) {
                val results = jsonObject.getJSONObject("results")
                val list = results.getJSONArray("list")
                val comicItemList = mutableListOf<MangacopyComic>()
                for (i in 0 until list.length()) {
                    val comicObject = list.getJSONObject(i)
                    val pathWord = comicObject.getString("path_word")
                    val name = comicObject.getString("name")
                    val cover = comicObject.getString("cover")
                    // optString gives empty text for a missing key, and the replace strips every
                    // occurrence of the text null from the value, so a date given as null ends up
                    // empty.
                    val dateTimeUpdated = comicObject.optString("datetime_updated").replace("null", "")
                    val popular = comicObject.getInt("popular")
                    val comicItem = MangacopyComic(
                        comicId = pathWord,
                        title = name,
                        coverUrl = cover,
                        updateDate = dateTimeUpdated,
                        popular = popular
                    )
                    comicItemList.add(comicItem)
                }
                val comicRowList = mutableListOf<MangacopyComicRow>()
                // chunked(2) keeps the order and leaves a shorter last row when the count is odd,
                // so 5 comics become rows of 2, 2 and 1.
                comicItemList.chunked(2).forEach { comicList ->
                    val comicRow = MangacopyComicRow(comicList)
                    comicRowList.add(comicRow)
                }
                val total = jsonObject.getJSONObject("results").getInt("total")
                // A total of 61 gives 61 / 30 = 2 with remainder 1, so totalPage becomes 3.
                var totalPage = total / pageSize
                if (total % pageSize > 0) {
                    totalPage ++
                }
                println("totalPage = $totalPage")
                return MangacopyComicData(totalPage, comicRowList)
            }
            return MangacopyComicData(0, emptyList())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return MangacopyComicData(-1, emptyList())
}
