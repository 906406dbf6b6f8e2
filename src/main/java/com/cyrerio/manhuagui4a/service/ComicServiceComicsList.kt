/*
 * Downloads one page of a comic listing for the given query, parses the HTML with Jsoup and turns
 * it into ComicData: comics grouped two per ComicRow, plus a total page count. A non-blank keyword
 * selects the search-result layout; otherwise the filter-listing layout is parsed, and each has
 * its own selectors. The page count is read from the last link of the page's pager. A totalPage of
 * 0 means no match, and -1 means any failure along the way.
 */
package com.cyrerio.manhuagui4a.service

import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicAuthor
import com.cyrerio.manhuagui4a.entity.ComicData
import com.cyrerio.manhuagui4a.entity.ComicQueryParam
import com.cyrerio.manhuagui4a.entity.ComicRow
import org.jsoup.Jsoup
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

suspend fun ComicService.fetchComicsList(pageNo: Int, queryParam: ComicQueryParam): ComicData {
    println("getComicsList: pageNo:$pageNo, queryParam:$queryParam")
    try {
        // The URL comes from the page number and query parameters together, so each call fetches
        // exactly one page.
        val url = getQueryUrlByParam(pageNo, queryParam)
        val doc = RxHttp.get(url).toAwaitString().await()
        val document = Jsoup.parse(doc)
        // 先判断搜索结果为0的两种情况
        if (document.selectFirst("ul#contList>li.no") != null //地区|分类等检索结果为0
            || document.selectFirst("div#PanelNoResult") != null) { //关键字检索结果为0
            // Returning 0 pages with no rows lets callers tell "no match" apart from the -1
            // failure result in the catch block.
            return ComicData(0, emptyList())
        }
        // 区分两种方式
        val comicList = ArrayList<Comic>()
        // A keyword that is empty or only whitespace counts as no keyword, so the filter-listing
        // layout is parsed.
        if (queryParam.keyword.isBlank()) {
            // 非关键字检索
            val dateRegex = "\\d{4}-\\d{2}-\\d{2}".toRegex()
            // Every `!!` selector here is required, so one item missing an element throws, the
            // catch turns the whole page into a -1 result. The id regex removes every "comic"
            // substring and every run of slashes, e.g. "/comic/12345/" becomes "12345".
            document.select("ul#contList>li").forEach { item ->
                // id
                val id = item.selectFirst("a.bcover")!!
                    .attr("href")
                    .replace("comic|/+".toRegex(), "")
                // update title
                val updateTitle = item.selectFirst("a.bcover>span.tt")!!.text()
                // A comic counts as finished only when the span.fd marker is present.
                val isFinish = null != item.selectFirst("a.bcover>span.fd")
                // thumbnail
                var thumbnail = item.selectFirst("a.bcover>img")!!.attr("src")
                // When src is blank, the cover address is taken from data-src instead.
                if (thumbnail.isBlank()) {
                    thumbnail = item.selectFirst("a.bcover>img")!!.attr("data-src")
                }
                if (thumbnail.isNotEmpty() && !thumbnail.contains("http[s]*:".toRegex())) {
                    thumbnail = "https:${thumbnail}"
                }
                // title
                val title = item.selectFirst("p.ell>a")!!.attr("title")
                // score
                val score = item.selectFirst("span.updateon>em")!!.text()
                // date
                val updateon = item.selectFirst("span.updateon")
                // A missing span gives "", and only the first yyyy-mm-dd shaped match is kept.
                // Text without such a match also yields "".
                var date = updateon?.text() ?: ""
                val result = dateRegex.find(date)
                date = result?.value ?: ""

                // No author list is set in this layout, because the filter listing shows no
                // author.
                comicList.add(
                    Comic(
                        comicId = id,
                        title = title,
                        latestChapter = updateTitle,
                        isFinish = isFinish,
                        coverUrl = thumbnail,
                        updateDate = date,
                        score = score
                    )
                )
            }
        } else {
            // 关键字查询
            document.select("div.book-result>ul>li").forEach { item ->
                // id
                val id = item
                    .selectFirst("div.book-cover>a.bcover")!!
                    .attr("href")
                    .replace("comic|/+".toRegex(), "")
                // isFinish
                val isFinish = null != item.selectFirst("div.book-cover>a.bcover>span.fd")
                // thumbnail
                var thumbnail = item.selectFirst("div.book-cover>a.bcover>img")!!.attr("src")
                // Same fallback as in the filter layout: data-src replaces a blank src.
                if (thumbnail.isBlank()) {
                    thumbnail = item.selectFirst("div.book-cover>a.bcover>img")!!
                        .attr("data-src")
                }
                if (thumbnail.isNotEmpty() && !thumbnail.contains("http[s]*:".toRegex())) {
                    thumbnail = "https:${thumbnail}"
                }
                // title
                val title = item.selectFirst("div.book-cover>a.bcover")!!.attr("title")
                // score
                val score = item.selectFirst("div.book-score>p.score-avg>strong")!!.text()
                // date
                val latest =
                    item.selectFirst("div.book-detail>dl>dd.tags.status>span>span:nth-child(3)")!!
                        .text()
                // Only the text before the first space is kept. Text with no space is kept whole.
                val date = latest.split(" ")[0]
                // author
                val author =
                    item.selectFirst("div.book-detail>dl>dd.tags.status>span>a")!!.text()

                // The single author gets an empty id, because only the name is read in this
                // layout.
                comicList.add(
                    Comic(
                        comicId = id,
                        title = title,
                        authorList = listOf(ComicAuthor("", author)),
                        isFinish = isFinish,
                        coverUrl = thumbnail,
                        updateDate = date,
                        score = score
                    )
                )
            }
        }
        // 最后分页
        val newList = comicList.chunked(2).map { ComicRow(it) }
        // Above, comics were paired into rows, so 5 comics give rows of 2, 2 and 1. The page count
        // is the number after "p" in the pager's last link.
        val pageRegex = "p\\d+".toRegex()
        // The pager has a different element id in each layout, so the keyword decides which one is
        // read.
        val aspElementId =
            if (queryParam.keyword.isNotBlank()) "AspNetPagerResult" else "AspNetPager1"
        // If the pager or its last child is missing, the fallback "0" contains no "p<digits>" and
        // so leads to a count of 0.
        val lastPageUrl =
            document.getElementById(aspElementId)?.lastElementChild()?.attr("href") ?: "0"
        // For example, a last link ending in "p12.html" yields "p12", then "12", and so the count
        // is 12.
        val pageStr = pageRegex.find(lastPageUrl)?.value?.replace("p", "")
        var count = pageStr?.toInt() ?: 0
        // 有数据但是totalPage=0时，默认是1
        if (count == 0 && newList.isNotEmpty()) {
            // A result without a pager still has items, so it is treated as a single page.
            count = 1
        }
        println("totalPage = $count")
        return ComicData(totalPage = count, comicRowList = newList)
    } catch (e: Throwable) {
        e.printStackTrace()
        // -1 marks a failed request or parse, unlike the 0 used for an empty result.
        return ComicData(totalPage = -1, comicRowList = emptyList())
    }
}
