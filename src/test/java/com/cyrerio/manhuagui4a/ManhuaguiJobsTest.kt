/*
 * Runs the 漫画柜 screens end to end through MainActivity against the StubSites server: home,
 * catalogue, ranks, comic detail and reader. Each test launches the app on this site with
 * launchApp and moves through tabs and menus by their texts. It checks results by waiting for
 * texts or comparing their order on screen, and closeApp runs after every test. The last test
 * follows one reading session from the chapter list, through page jumps and chapter changes, to
 * the 观看记录 entry it leaves.
 */
package com.cyrerio.manhuagui4a

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The 漫画柜 site's 首页, 漫画大全, 排行榜, comic detail and reader, from MainActivity against its local stand-in. */
@RunWith(AndroidJUnit4::class)
class ManhuaguiJobsTest {
    /**
     * The empty rule starts no activity itself; launchApp starts one in each test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun close() = closeApp()

    @Test
    fun homeListsUpdatesByDayAndOpensAComic() {
        launchApp("漫画柜")
        compose.waitForText("2026-12-15")
        // Updates are grouped by day, with the newer day listed above the older one.
        assertTrue(compose.top("2026-12-15") < compose.top("2026-12-14"))
        compose.onAllNodesWithText("星河旅人").onFirst().performClick()
        // Star Traveler, shown on the detail page, marks that the comic opened.
        compose.waitForText("Star Traveler")
    }

    @Test
    fun catalogueFiltersSortsSearchesAndPages() {
        launchApp("漫画柜")
        compose.onNodeWithText("漫画大全").performClick()
        // Three comics a page: the second page (雾港侦探) loads as the list nears its end.
        compose.waitForText("机甲少女")
        compose.scrollToText("雾港侦探")

        // Choosing 日本 in the category menu keeps only that area's comics, so 机甲少女 leaves and 星河旅人
        // stays.
        compose.onNodeWithText("分类").performClick()
        compose.waitForText("日本")
        compose.onNodeWithText("日本").performClick()
        compose.waitForNoText("机甲少女")
        compose.waitForText("星河旅人")
        compose.onNodeWithText("分类").performClick()
        // 重置 clears the area filter, and the full list returns.
        compose.onNodeWithText("重置").performClick()
        compose.waitForText("机甲少女")

        compose.onNodeWithText("排序").performClick()
        // Sorting by rating puts 雾港侦探 above 星河旅人. Both must be present before their positions can
        // be compared.
        compose.onNodeWithText("评分最高").performClick()
        compose.waitFor {
            compose.onAllNodesWithText("雾港侦探").fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("星河旅人").fetchSemanticsNodes().isNotEmpty() && compose.position("雾港侦探") < compose.position("星河旅人")
        }

        // A title search replaces the list with the matching comics only.
        compose.submitText("山海")
        compose.waitForNoText("星河旅人")
        compose.waitForText("山海食堂")
    }

    @Test
    fun rankByPeriodAndType() {
        launchApp("漫画柜")
        compose.onNodeWithText("排行榜").performClick()
        // Day: 机甲少女 (120) leads 山海食堂 (80).
        compose.waitForText("机甲少女")
        assertTrue(compose.top("机甲少女") < compose.top("山海食堂"))
        // The 排序 menu picks the period; by week, 雾港侦探 leads 星河旅人.
        compose.onNodeWithText("排序").performClick()
        compose.onNodeWithText("周排行").performClick()
        compose.waitFor { compose.top("雾港侦探") < compose.top("星河旅人") }
        // The 分类 menu narrows the board to 推理, where 星河旅人 is absent and 雾港侦探 stays.
        compose.onNodeWithText("分类").performClick()
        compose.waitForText("推理")
        compose.onNodeWithText("推理").performClick()
        compose.waitForNoText("星河旅人")
        compose.waitForText("雾港侦探")
    }

    @Test
    fun detailShowsScoreChaptersAndComments() {
        launchApp("漫画柜")
        compose.waitForText("星河旅人")
        compose.onAllNodesWithText("星河旅人").onFirst().performClick()
        // 8.7 is the comic's score.
        compose.waitForText("8.7")
        compose.waitForText("最近于 [2026-12-15] 更新至 [ 第3话 ]")
        compose.onNodeWithText("章节").performClick()
        // 单行本 is one of the chapter groups; the 番外 chapter lower down must be reachable by
        // scrolling.
        compose.waitForText("单行本")
        compose.scrollToText("番外 星港假日(2p)")
        compose.onNodeWithText("评论").performClick()
        compose.waitForText("太好看了", substring = true)
        // The quoted comment shows under the reply that quotes it, and a later page loads on scroll.
        compose.waitForText("回复楼上", substring = true)
        // 佚名 is the user name of the third comment on the first page.
        compose.scrollToText("佚名")
        // The second page (30 a page) loads as the list scrolls on.
        compose.scrollToText("第40条评论")
        // A swipe back to the chapters selects their tab too.
        compose.swipeBackToTab("章节")
    }

    @Test
    fun detailReadsChaptersKeptInThePageState() {
        // 山海食堂's chapters come from the packed page state. The test reaches its detail through a
        // search.
        launchApp("漫画柜")
        compose.onNodeWithText("漫画大全").performClick()
        compose.submitText("山海")
        compose.waitForNoText("星河旅人")
        compose.clickText("山海食堂")
        compose.waitForText("Mountain Sea Diner")
        compose.onNodeWithText("章节").performClick()
        // 完全版 上 is one of the chapters read from that packed state.
        compose.scrollToText("完全版 上(3p)")
    }

    @Test
    fun readerTurnsPagesJumpsChangesChapterAndSavesProgress() {
        launchApp("漫画柜")
        compose.waitForText("星河旅人")
        compose.onAllNodesWithText("星河旅人").onFirst().performClick()
        compose.waitForText("Star Traveler")
        compose.openChapter("第2话(4p)")
        compose.waitForText("1 / 4")
        // Jumps to page 3, then to page 4, the last of four.
        compose.jumpToPage(3, 4)
        compose.jumpToPage(4, 4)
        // On the last page the forward side opens the next chapter, and on the first page the
        // other side opens the previous one.
        compose.tapWindowAt(0.95f, 0.5f)
        // 第3话 has two pages.
        compose.waitForText("1 / 2")
        compose.tapWindowAt(0.05f, 0.5f)
        // The reader is back on 第2话 at its first page.
        compose.waitForText("1 / 4")
        // The chapter ends on its last page, so the progress is saved as 4/4.
        compose.jumpToPage(4, 4)
        pressBack()
        compose.waitForText("Star Traveler")
        // The second back leaves the detail for the main screen, where 我的 shows.
        pressBack()
        compose.waitForText("我的")
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("观看记录").performClick()
        // The history entry shows the saved page over the page count.
        compose.waitForText("(4/4)", substring = true)
    }
}
