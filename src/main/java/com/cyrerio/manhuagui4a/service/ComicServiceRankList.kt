/*
 * Builds a ranking URL from the query type and sort period, downloads that page and turns each
 * data row of the rank table into a Comic with rank, authors, score and trend. Missing cells
 * become empty strings instead of errors. Any exception yields an empty list.
 */
package com.cyrerio.manhuagui4a.service

import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicAuthor
import com.cyrerio.manhuagui4a.entity.RankQueryParam
import com.cyrerio.manhuagui4a.entity.RankSortType
import org.jsoup.Jsoup
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

suspend fun ComicService.fetchRankComicList(queryParam: RankQueryParam): List<Comic> {
    println("getRankComicList： queryParam：$queryParam")
    try {
        // With queryType "x", WEEK gives "/rank/x_week.html" and DAY gives "/rank/x.html". With an
        // empty type, WEEK gives "/rank/week.html" once the underscore is removed, and DAY reduces
        // to "/rank/".
        var url = "${getApiServerUrl()}/rank/"
        if (queryParam.queryType.isNotEmpty()) {
            url += queryParam.queryType
        }
        when (queryParam.sortType) {
            RankSortType.DAY -> Unit
            RankSortType.WEEK -> url += "_week"
            RankSortType.MONTH -> url += "_month"
            RankSortType.TOTAL -> url += "_total"
        }
        url += ".html"
        if (queryParam.queryType.isEmpty()) {
            url = url.replace("_", "")
            if (queryParam.sortType == RankSortType.DAY) {
                url = url.replace(".html", "")
            }
        }
        println("url = $url")
        val doc = RxHttp.get(url).toAwaitString().await()
        val document = Jsoup.parse(doc)

        // tr:gt(1) skips the first two rows of each table, and rank-split rows are dropped through
        // the null return.
        val resList = document
            .select("table.rank-detail tr:gt(1)")
            .mapNotNull { el ->
                if (el.attr("class") == "rank-split") return@mapNotNull null
                // Each field falls back to "" when its cell is missing, so one odd row does not
                // fail the whole list.
                val rank = el.selectFirst("td.rank-no>span")?.text() ?: ""
                val id = el.selectFirst("td.rank-title>h5>a")
                    ?.let { it.attr("href").replace("comic|/+".toRegex(), "") } ?: ""
                val title = el.selectFirst("td.rank-title>h5>a")?.text() ?: ""
                val isFinish = null != el.selectFirst("td.rank-title>span.cGreen")
                val authors = el.select("td>div.rank-author>a").map {
                    // The author id is the link with every "author" substring and every run of
                    // slashes removed.
                    val auId = it.attr("href").replace("author|/+".toRegex(), "")
                    ComicAuthor(id = auId, name = it.text())
                }
                val updateTitle = el.selectFirst("td>div.rank-update>a")?.attr("title") ?: ""
                val date = el.selectFirst("td.rank-time")?.text() ?: ""
                val score = el.selectFirst("td.rank-score")?.text() ?: ""
                // The trend is the span's class name. "trend-no" is used when the span is missing.
                val trend = el.selectFirst("td.rank-trend>span")?.attr("class") ?: "trend-no"

                Comic(
                    comicId = id,
                    title = title,
                    latestChapter = updateTitle,
                    rankNo = rank,
                    isFinish = isFinish,
                    score = score,
                    updateDate = date,
                    trend = trend,
                    authorList = authors
                )
            }

        return resList
    } catch (e: Throwable) {
        e.printStackTrace()
        // An empty list stands for both a failure and an empty ranking.
        return emptyList()
    }
}
