/*
 * Calls the 漫画柜 service directly against the StubSites server. Before each test, the hook stores
 * the site choice, the API address and the primary image address in SharedPreferencesUtils.
 * getQueryUrlByParam is tested as a plain URL builder. The other tests run the suspending fetchers
 * in runBlocking and check what they parse: page counts, day groups, rank order and trends,
 * chapter groups, comments and image URLs. Moving the API address to one where requests fail shows
 * the failure results: -1 page counts and empty lists, unlike the 0 of an empty result.
 */
package com.cyrerio.manhuagui4a

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrerio.manhuagui4a.entity.ComicQueryParam
import com.cyrerio.manhuagui4a.entity.QuerySortType
import com.cyrerio.manhuagui4a.entity.RankQueryParam
import com.cyrerio.manhuagui4a.entity.RankSortType
import com.cyrerio.manhuagui4a.service.ComicService
import com.cyrerio.manhuagui4a.utils.Constants
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.sites.StubSites

/** The rules under the 漫画柜 screens: its service as the app builds it, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class ManhuaguiServiceTest {
    /**
     * Tests change the addresses after the service is built, and later calls follow them.
     */
    private val service = ComicService()
    /**
     * A getter, so api always gives the current StubSites address.
     */
    private val api get() = StubSites.manhuagui

    @Before
    fun pointAtStandIn() {
        SharedPreferencesUtils.edit(Constants.SETTING_COMIC_SOURCE_SITE, "漫画柜")
        SharedPreferencesUtils.edit(Constants.SETTING_API_SERVER_URL, api)
        // Images are served from the same address.
        SharedPreferencesUtils.edit(Constants.SETTING_IMAGE_PRIMARY_SERVER_URL, api)
    }

    @Test
    fun queryUrlsForFiltersSortsKeywordsAndPages() {
        // Page 1 with no filters is the bare list path.
        assertEquals("$api/list/", service.getQueryUrlByParam(1, ComicQueryParam()))
        // Later pages with no filters add index_pN.html.
        assertEquals("$api/list/index_p2.html", service.getQueryUrlByParam(2, ComicQueryParam()))
        // Filters are joined with underscores in the order area, genre, status; the sort name and
        // _pN come after them.
        assertEquals("$api/list/japan_rexue_lianzai/update_p3.html",
            service.getQueryUrlByParam(3, ComicQueryParam(area = "japan", genre = "rexue", status = "lianzai", sortType = QuerySortType.UPDATE)))
        // The keyword is trimmed, and the UPDATE sort on page 1 adds no suffix.
        assertEquals("$api/s/星河.html", service.getQueryUrlByParam(1, ComicQueryParam(keyword = " 星河 ", sortType = QuerySortType.UPDATE)))
        // With a keyword, VIEW sorts as _o1, and the page follows as _p2.
        assertEquals("$api/s/星河_o1_p2.html", service.getQueryUrlByParam(2, ComicQueryParam(keyword = "星河", sortType = QuerySortType.VIEW)))
        // With a keyword, RATE sorts as _o3.
        assertEquals("$api/s/星河_o3.html", service.getQueryUrlByParam(1, ComicQueryParam(keyword = "星河", sortType = QuerySortType.RATE)))
    }

    @Test
    fun catalogueCountsPagesFromTheLastPagerLinkAndTellsEmptyFromFailure() = runBlocking {
        // 35 comics, three a page; the pager ends in white space after its last link.
        val first = service.getComicsList(1, ComicQueryParam())
        // 35 comics at three a page make ceil(35 / 3) = 12 pages.
        assertEquals(12, first.totalPage)
        assertEquals(listOf("机甲少女", "风铃物语"), first.comicRowList[0].comicList.map { it.title })
        // The last page reports the same total.
        assertEquals(12, service.getComicsList(12, ComicQueryParam()).totalPage)
        val search = service.getComicsList(1, ComicQueryParam(keyword = "林一"))
        // An author search finds one comic on one page, and its author list holds the searched
        // name.
        assertEquals(1, search.totalPage)
        assertEquals("林一", search.comicRowList.single().comicList.single().authorList.single().name)
        // Finding nothing gives 0 pages, both for a search and for a filter set with no comics.
        assertEquals(0, service.getComicsList(1, ComicQueryParam(keyword = "没有这部")).totalPage)
        assertEquals(0, service.getComicsList(1, ComicQueryParam(area = "korea", status = "wanjie")).totalPage)
        SharedPreferencesUtils.edit(Constants.SETTING_API_SERVER_URL, "http://127.0.0.1:9")
        // A failed request gives -1, which tells failure apart from an empty result's 0.
        assertEquals(-1, service.getComicsList(1, ComicQueryParam()).totalPage)
        assertTrue(service.getUpdateComicList().isEmpty())
    }

    @Test
    fun updatesGroupByDayAndRanksFollowPeriodAndType() = runBlocking {
        val days = service.getUpdateComicList()
        // The first group is the newest day, with two comics.
        assertEquals("2026-12-15", days[0].updateDate)
        assertEquals(listOf("星河旅人", "机甲少女"), days[0].comicList.map { it.title })
        // The second day's single comic is marked finished.
        assertTrue(days[1].comicList.single().isFinish)

        // The default rank query lists the day board.
        val day = service.getRankComicList(RankQueryParam())
        assertEquals(listOf("机甲少女", "山海食堂", "星河旅人"), day.take(3).map { it.title })
        // Rank numbers and trends stay strings, as parsed.
        assertEquals(listOf("1", "trend-no"), listOf(day[0].rankNo, day[0].trend))
        val week = service.getRankComicList(RankQueryParam(sortType = RankSortType.WEEK))
        assertEquals("雾港侦探", week[0].title)
        assertEquals("trend-up", week[0].trend)
        // A type and a period together fetch the typed board, /rank/tuili_total.html.
        val typed = service.getRankComicList(RankQueryParam("tuili", RankSortType.TOTAL))
        assertEquals(listOf("雾港侦探"), typed.map { it.title })
        assertTrue(StubSites.requests.any { it.endsWith("/rank/tuili_total.html") })
        // The week board on its own is /rank/week.html.
        assertTrue(StubSites.requests.any { it.endsWith("/rank/week.html") })
    }

    @Test
    fun detailScoreAndChapterGroupsIncludingThePackedPageState() = runBlocking {
        val comic = service.getComicInfo("1001")
        assertEquals("8.7", comic.score)
        // Release year, area, alias, update day and latest chapter are all read from the detail
        // page.
        assertEquals(listOf("2024年", "日本", "星旅", "2026-12-15", "第3话"),
            listOf(comic.releaseYear, comic.area, comic.alias, comic.updateDate, comic.latestChapter))
        assertEquals(listOf("2001", "2002", "2003"), comic.singleChapterList.map { it.id })
        // The second single chapter has four pages.
        assertEquals(4, comic.singleChapterList[1].pageCount)
        assertEquals(listOf("2101"), comic.volChapterList.map { it.id })
        assertEquals(listOf("2201"), comic.otherChapterList.map { it.id })
        // Comic 1005 gives a score of "0.0".
        assertEquals("0.0", service.getComicInfo("1005").score)
        // Comic 1002 keeps its chapters in the packed page state, and they still sort into the
        // single and full groups.
        val packed = service.getComicInfo("1002")
        assertTrue(packed.isFinish)
        assertEquals(listOf("3001", "3002"), packed.singleChapterList.map { it.id })
        assertEquals(listOf("3101"), packed.fullChapterList.map { it.id })
        // An unknown comic id gives a comic with an empty comicId.
        assertEquals("", service.getComicInfo("9999").comicId)
    }

    @Test
    fun commentPagesCarryQuotesAndPageCounts() = runBlocking {
        val first = service.getComicCommentList(1, "1001")
        // Comments come thirty a page, so 43 comments make two pages, with 13 on the second.
        assertEquals(2, first.totalPage)
        assertEquals(30, first.comicCommentList.size)
        // A reply carries the text of the comment it quotes.
        assertEquals("**太好看了**，期待下一话", first.comicCommentList[1].parentContent)
        assertEquals("佚名", first.comicCommentList[2].userName)
        assertEquals(13, service.getComicCommentList(2, "1001").comicCommentList.size)
        // An empty comic id gives 0 pages.
        assertEquals(0, service.getComicCommentList(1, "").totalPage)
    }

    @Test
    fun chapterImagesFromThePackedScriptOnTheChosenImageHost() = runBlocking {
        val images = service.getComicChapterImageList("1001", "2002")
        assertEquals(4, images.size)
        // Each URL is built from the image address, the comic and chapter ids and a page number
        // counted from 1, followed by e and m query parameters.
        assertTrue(images[0].url.startsWith("$api/ps/1001/2002/1.png?e=1767225600&m="))
        assertTrue(images[3].url.startsWith("$api/ps/1001/2002/4.png?e="))
        // With no primary address, the chosen image server is used.
        SharedPreferencesUtils.edit(Constants.SETTING_IMAGE_PRIMARY_SERVER_URL, "")
        SharedPreferencesUtils.edit(Constants.SETTING_IMAGE_SERVER_URL, Constants.IMAGE_SERVER_URL_02)
        assertTrue(service.getComicChapterImageList("1001", "2001")[0].url.startsWith("${Constants.IMAGE_SERVER_URL_02}/ps/1001/2001/1.png"))
        // The automatic setting picks one of the three fixed servers, so a URL may start with any
        // of them.
        SharedPreferencesUtils.edit(Constants.SETTING_IMAGE_SERVER_URL, Constants.IMAGE_SERVER_URL_AUTO)
        val auto = service.getComicChapterImageList("1001", "2001")[0].url
        assertTrue(listOf(Constants.IMAGE_SERVER_URL_01, Constants.IMAGE_SERVER_URL_02, Constants.IMAGE_SERVER_URL_03).any { auto.startsWith("$it/ps/") })
    }
}
