/*
 * Calls the 拷贝漫画 service directly, inside runBlocking, against the StubSites server. Before each
 * test, the hook writes the site choice and both server addresses to SharedPreferencesUtils, where
 * the service reads them. Each test checks what the service parses and, through lastRequest, the
 * query string it built: offsets, filters, ordering and search. The failure test moves the API
 * address to one where requests fail and checks the marker values each method returns. The last
 * test drives MangacopyHomeViewModel on the main looper with idleUntil.
 */
package com.cyrerio.manhuagui4a

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrerio.mangacopy.entity.MangacopyComicQueryParam
import com.cyrerio.mangacopy.entity.MangacopyQuerySortType
import com.cyrerio.mangacopy.entity.MangacopyRankQueryParam
import com.cyrerio.mangacopy.entity.MangacopyRankSortType
import com.cyrerio.mangacopy.entity.MangacopyRankType
import com.cyrerio.mangacopy.service.MangacopyComicService
import com.cyrerio.mangacopy.viewmodel.MangacopyHomeViewModel
import com.cyrerio.manhuagui4a.utils.Constants
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import stubs.sites.StubSites

/** The rules under the 拷贝漫画 screens: its service as the app builds it, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class MangacopyServiceTest {
    /**
     * One service serves all tests. Tests change the addresses after it is built and its next
     * calls follow them, so it reads the preferences when it makes a request.
     */
    private val service = MangacopyComicService()

    /**
     * Returns the latest recorded request containing [part]. It throws NoSuchElementException when
     * no request matches.
     */
    private fun lastRequest(part: String) = StubSites.requests.last { it.contains(part) }

    @Before
    fun pointAtStandIn() {
        // The API and web addresses both point to the same StubSites server.
        SharedPreferencesUtils.edit(Constants.SETTING_COMIC_SOURCE_SITE, "拷贝漫画")
        SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_API_SERVER_URL, StubSites.mangacopy)
        SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_WEB_SERVER_URL, StubSites.mangacopy)
    }

    @Test
    fun recommendationPagesWrapAroundThePageCount() = runBlocking {
        val home = service.getHomeComicList()
        assertEquals(listOf("热门更新", "漫画推荐"), home.map { it.title })
        assertEquals(listOf("星河旅人", "机甲少女", "山海食堂"), home[0].comicList.take(3).map { it.title })
        // The first page of recommendations is full at 30.
        assertEquals(30, home[1].comicList.size)
        // 33 recommendations make two pages: page 2 starts at 30, page 3 is page 1 again.
        assertEquals(listOf("风铃物语", "机甲少女", "雾港侦探"), service.getRecommendedComicList(2).map { it.title })
        assertTrue(lastRequest("/api/v3/recs").endsWith("offset=30"))
        // Page 3 wraps to page 1: offset 0 and 30 comics.
        assertEquals(30, service.getRecommendedComicList(3).size)
        assertTrue(lastRequest("/api/v3/recs").endsWith("offset=0"))
        // Page 4 wraps to page 2, which holds the last 3 of the 33.
        assertEquals(3, service.getRecommendedComicList(4).size)
    }

    @Test
    fun catalogueOffsetsFiltersSearchAndTotals() = runBlocking {
        val first = service.getComicsList(1, MangacopyComicQueryParam())
        // Comics come in rows of two, so a full page of 30 fills 15 rows; page 2 holds the 3 rows
        // left.
        assertEquals(2, first.totalPage)
        assertEquals(15, first.comicRowList.size)
        assertEquals(listOf("星河旅人", "机甲少女"), first.comicRowList[0].comicList.map { it.title })
        assertEquals(3, service.getComicsList(2, MangacopyComicQueryParam()).comicRowList.size)
        // Page 2 asks for offset (2 - 1) * 30 = 30. With no sort chosen, it orders by descending
        // datetime_updated.
        assertTrue(lastRequest("/api/v3/comics").contains("offset=30&ordering=-datetime_updated"))
        val filtered = service.getComicsList(1, MangacopyComicQueryParam(theme = "gaoxiao", area = "finish", sortType = MangacopyQuerySortType.POPULAR_ASC))
        assertEquals(listOf("山海食堂"), filtered.comicRowList.flatMap { it.comicList }.map { it.title })
        // POPULAR_ASC is sent as ordering=popular, with no minus sign. The theme goes out as theme
        // and the area value as top.
        assertTrue(lastRequest("/api/v3/comics").endsWith("ordering=popular&_update=true&theme=gaoxiao&top=finish"))
        // A keyword searches alone, ignoring the filters.
        val found = service.getComicsList(1, MangacopyComicQueryParam(keyword = "雾港", theme = "rexue"))
        assertEquals(listOf("雾港侦探"), found.comicRowList.flatMap { it.comicList }.map { it.title })
        // The keyword is percent-encoded into q, with the same limit of 30 and an offset from 0.
        assertTrue(lastRequest("/api/v3/search/comic").contains("q=%E9%9B%BE%E6%B8%AF&limit=30&offset=0"))
        // The filter tags come in two groups.
        assertEquals(listOf("题材", "地区和状态"), service.getComicQueryTagList().map { it.name })
    }

    @Test
    fun ranksCarryTrendsAndPageCounts() = runBlocking {
        val male = service.getRankComicList(1, MangacopyRankQueryParam())
        // The default rank query is the male board, and each trend comes through as the server's
        // own word.
        assertEquals(listOf("星河旅人" to "up", "雾港侦探" to "up", "风铃物语" to "down"), male.comicList.map { it.title to it.trend })
        // Rank numbers count from 1 on the first page.
        assertEquals(listOf(1, 2, 3), male.comicList.map { it.rankNo })
        // Page 2 of the female all-time board: two pages in total, offset 30.
        val female = service.getRankComicList(2, MangacopyRankQueryParam(MangacopyRankType.FEMALE, MangacopyRankSortType.TOTAL))
        assertEquals(2, female.totalPage)
        assertEquals("unchanged", female.comicList.first().trend)
        assertTrue(lastRequest("/api/v3/ranks").contains("date_type=total&audience_type=female&offset=30&limit=30"))
    }

    @Test
    fun detailChapterGroupsImagesInWordOrderAndComments() = runBlocking {
        val comic = service.getComicInfo("wugangzhentan")
        assertEquals(listOf("7f0c1004-aaaa-4bbb-8ccc-000000001004", "已完结", "日本", "雾港"), listOf(comic.uuid, comic.status, comic.area, comic.alias))
        // Chapters outside the default groups are keyed by their group name.
        assertEquals(listOf("c1004-0001"), comic.otherSeriesChapterList.map { it.id })
        assertEquals(listOf("特别篇"), comic.otherChapterMap.keys.toList())
        val xinghe = service.getComicInfo("xingheluren")
        assertEquals(listOf("c1001-0001", "c1001-0002", "c1001-0003"), xinghe.singleChapterList.map { it.id })
        // Each chapter links to its neighbours: the second points back to the first and on to the
        // third.
        assertEquals(listOf("c1001-0001", "c1001-0003"), xinghe.singleChapterList[1].let { listOf(it.prevId, it.nextId) })
        // The first chapter has no previous chapter, so its prevId is empty.
        assertEquals("", xinghe.singleChapterList[0].prevId)
        assertEquals(listOf("c1001-0101"), xinghe.volChapterList.map { it.id })
        assertEquals(listOf("c1001-0201"), xinghe.otherChapterList.map { it.id })

        val images = service.getComicChapterImageList("xingheluren", "c1001-0002")
        // Indexes run from 0 to 3, and each URL ends in its own index.
        assertEquals((0..3).toList(), images.map { it.index })
        assertTrue(images.withIndex().all { (i, image) -> image.url.endsWith("/img/c1001-0002/$i.png") })

        val comments = service.getComicCommentList(3, xinghe.uuid)
        // Comments come twenty a page, so page 3 starts at offset 40 and holds the last 3 of 43
        // comments.
        assertEquals(3, comments.totalPage)
        assertEquals(3, comments.comicCommentList.size)
        assertTrue(lastRequest("/api/v3/comments").endsWith("limit=20&offset=40"))
        // With a commentId, the call lists that comment's replies, each naming the user it
        // answers.
        val replies = service.getComicCommentList(comicUUID = xinghe.uuid, commentId = "5001")
        assertEquals(listOf("读者甲", "读者甲"), replies.comicCommentList.map { it.parentUserName })
        // The first comment on page 1 reports two replies.
        assertEquals(2, service.getComicCommentList(1, xinghe.uuid).comicCommentList[0].replyCount)
    }

    @Test
    fun failuresGiveTheirMarkedResults() = runBlocking {
        // Requests to this address fail, so the methods below take their failure paths.
        SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_API_SERVER_URL, "http://127.0.0.1:9")
        // A failed list load returns a totalPage of -1.
        assertEquals(-1, service.getComicsList(1, MangacopyComicQueryParam()).totalPage)
        assertEquals(-1, service.getRankComicList(1, MangacopyRankQueryParam()).totalPage)
        assertEquals(-1, service.getComicCommentList(1, "x").totalPage)
        // A blank comic UUID gives 0, not -1, even with the failing address.
        assertEquals(0, service.getComicCommentList(1, "").totalPage)
        // Other failures give empty results: no images, a comic with an empty comicId and no home
        // sections.
        assertTrue(service.getComicChapterImageList("a", "b").isEmpty())
        assertEquals("", service.getComicInfo("xingheluren").comicId)
        assertTrue(service.getHomeComicList().isEmpty())
    }

    @Test
    fun recommendationsAfterAFailedHomeLoadLeaveTheListEmpty() {
        // The model is built before the address change; the address matters only when a request
        // goes out.
        val model = MangacopyHomeViewModel(service)
        SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_API_SERVER_URL, "http://127.0.0.1:9")
        model.getHomeComicList()
        // Waits until the failed home load has put an error in the UI state.
        idleUntil { model.uiState.value.error.isNotEmpty() }
        // The next recommendations page then comes, with no home section to keep beside it.
        pointAtStandIn()
        var answered = false
        // The callback marks that the recommendations call has finished.
        model.getRecommendedComicList(2) { answered = true }
        idleUntil { answered }
        // With no home sections to sit beside, the new recommendations are added nowhere and data
        // stays empty.
        assertEquals(emptyList<Any>(), model.uiState.value.data)
    }

    /** Runs the main looper, where the view model's work goes on, until [condition] holds. */
    private fun idleUntil(condition: () -> Boolean) {
        // Gives up after 20 seconds and checks every 50 ms until then.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            // Runs the tasks posted to the main looper, so the view model's state updates land.
            ShadowLooper.idleMainLooper()
        }
        // Fails the test if the condition still does not hold at the deadline.
        assertTrue(condition())
    }
}
