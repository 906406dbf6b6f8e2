/*
 * Scrapes one comic's detail page into a Comic. The page HTML is fetched and parsed with Jsoup,
 * then a second request gets vote counts for the score. Chapter headings come from the page or,
 * when none are present, from the compressed __VIEWSTATE value. Each heading's list is then sorted
 * into one of four chapter buckets by its label. chapterList reads the list that follows a
 * heading, so it is only ever given an h4 heading element.
 */
package com.cyrerio.manhuagui4a.service

import cn.zenliu.utils.lzstring4k.LZ4K

import com.cyrerio.manhuagui4a.entity.Comic
import com.cyrerio.manhuagui4a.entity.ComicAuthor
import com.cyrerio.manhuagui4a.entity.ComicChapter
import com.cyrerio.manhuagui4a.entity.ComicType

import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * Any Throwable, whether from network, parsing, JSON or a missing sibling in chapterList, is
 * printed and turns into a default Comic() rather than propagating.
 */
suspend fun ComicService.comicInfo(comicId:String): Comic {
    println("getComicInfo: comicId:$comicId")
    try {
        val url = "${getApiServerUrl()}/comic/$comicId/"
        println("url = $url")
        val htmlContent = RxHttp.get(url).toAwaitString().await()
        val document = Jsoup.parse(htmlContent)
        //漫画名
        val comicName = document.selectFirst("div.book-title>h1")?.text() ?: ""
        //漫画副标题
        val comicEName = document.selectFirst("div.book-title>h2")?.text() ?: ""
        //出品年代
        val releaseYear = document.selectFirst("ul.detail-list.cf>li:nth-child(1)>span:nth-child(1)>a")?.text() ?: ""
        //漫画地区
        val area = document.selectFirst("ul.detail-list.cf>li:nth-child(1)>span:nth-child(2)>a")?.text() ?: ""
        //漫画风格
        val comicTypes = document.select("ul.detail-list.cf>li:nth-child(2)>span:nth-child(1)>a").map {
            // The regex strips every "list" and every run of slashes from the href, so
            // "/list/japan/" yields the type id "japan".
            ComicType(it.attr("href").replace("list|/+".toRegex(), ""), it.text())
        }
        //漫画作者
        val comicAuthors = document.select("ul.detail-list.cf>li:nth-child(2)>span:nth-child(2)>a").map {
            // Same stripping with "author", so "/author/123/" yields "123".
            ComicAuthor(it.attr("href").replace("author|/+".toRegex(), ""), it.text())
        }
        //漫画别名
        val alias =
            document.selectFirst("ul.detail-list.cf>li:nth-child(3)>span>a")?.text() ?: ""
        //漫画是否完结
        val finished = if (document.selectFirst("div.book-cover.fl>p.hcover>span.finish")!=null) 1 else 0

        //更新日期
        val updateDate = document.selectFirst("ul.detail-list.cf>li:nth-child(4)>span>span:nth-child(3)")?.text() ?: ""
        //最新章节
        val latestChapter = document.selectFirst("ul.detail-list.cf>li:nth-child(4)>span>a")?.text()?:""
        //漫画封面
        var comicCover = document.selectFirst("div.book-cover.fl>p.hcover>img")?.attr("src")?:""
        if (comicCover.isNotEmpty() && !comicCover.contains("http[s]*:".toRegex())){
            comicCover = "https:${comicCover}"
        }
        //漫画简介
        val intro = document.selectFirst("div#intro-all>p")?.text() ?: ""
        //漫画评分
        val s = RxHttp.get("${getApiServerUrl()}/tools/vote.ashx?act=get&bid=${comicId}").toAwaitString().await()
        // Stays "0.0" when success is false or no votes exist, which also avoids dividing by zero
        // below.
        var score = "0.0"
        JSONObject(s).apply {
            if (getBoolean("success")) {
                val data = getJSONObject("data")
                val s1 = data.getInt("s1")
                val s2 = data.getInt("s2")
                val s3 = data.getInt("s3")
                val s4 = data.getInt("s4")
                val s5 = data.getInt("s5")
                val sum = s1 + s2 + s3 + s4 + s5
                if (sum > 0) {
                    // Star counts s1..s5 give a mean rating from 1 to 5, doubled to a 10-point
                    // scale; with s4=1 and s5=1 this is (4+5)/2*2 = "9.0". String.format uses the
                    // default locale, so the decimal separator may differ.
                    score = String.format("%.1f", (s1 + s2 * 2 + s3 * 3 + s4 * 4 + s5 * 5) * 1.0 / sum * 2)
                }
            }
        }
        val chapterSelect = document.select("div.chapter.cf>h4")
        // The page-state input is consulted only when the normal chapter headings are absent.
        val fullPageState = document.getElementById("__VIEWSTATE")
        //目录为空时从压缩的页面状态中解出章节列表
        val realChapterSelect = if(chapterSelect.isNotEmpty() || fullPageState==null){
            chapterSelect
        }else{
            // If decompression returns null, an empty document is parsed and the comic gets no
            // chapters.
            Jsoup.parse(LZ4K.decompressFromBase64(fullPageState.attr("value")) ?: "").select("h4")
        }
        //獲取目錄信息，分單話、單行本、完全版和番外篇
        val regularChapters = ArrayList<ComicChapter>()
        val volumeChapters = ArrayList<ComicChapter>()
        val fullChapters = ArrayList<ComicChapter>()
        val otherChapters = ArrayList<ComicChapter>()
        // Each heading's label is its first child's text, in simplified or traditional spelling;
        // any other label is skipped and its chapters are dropped.
        realChapterSelect.forEach { element->
            when(element.child(0).text()){
                "单话"-> regularChapters.addAll(chapterList(element))
                "單話"-> regularChapters.addAll(chapterList(element))
                "单行本"-> volumeChapters.addAll(chapterList(element))
                "單行本"-> volumeChapters.addAll(chapterList(element))
                "完全版"-> fullChapters.addAll(chapterList(element))
                "番外篇"-> otherChapters.addAll(chapterList(element))
            }
        }
        return Comic(
            comicId = comicId,
            title = comicName,
            subtitle = comicEName,
            alias = alias,
            updateDate = updateDate,
            isFinish = finished!=0,
            coverUrl = comicCover,
            latestChapter = latestChapter,
            releaseYear = releaseYear,
            area = area,
            summary = intro,
            score=score,
            typeList = comicTypes,
            authorList=comicAuthors,
            singleChapterList = regularChapters,
            volChapterList=volumeChapters,
            fullChapterList=fullChapters,
            otherChapterList=otherChapters
        )
    }catch (e:Throwable){
        e.printStackTrace()
    }
    return Comic()
}

private fun chapterList(element: Element): List<ComicChapter> {
    // The chapter block is the heading's next sibling, or the one after it when a "chapter-page"
    // pager sits in between; a missing sibling throws through !!.
    var chapterEle = element.nextElementSibling()!!
    if(chapterEle.attr("class").contains("chapter-page")){
        chapterEle = chapterEle.nextElementSibling()!!
    }
    return chapterEle.select("ul").map {
        // Items in each ul are reversed, then the lists are joined in ul order. The id is the
        // href's last path segment without ".html", and "12p" in the i tag gives 12 pages;
        // non-numeric text makes toInt throw.
        it.select("li")
            .map {
                //chapterId,chapterTitle,pageCount
                ComicChapter(
                    it.selectFirst("a")?.attr("href")?.split("/")?.last()?.replace(".html","")?:"",
                    it.selectFirst("a")?.attr("title")?: "",
                    it.selectFirst("a>span>i")?.text()?.replace("p","")?.toInt()?:0
                )
            }.reversed()
    }.flatten()
}
