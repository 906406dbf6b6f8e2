/*
 * Drives the 拷贝漫画 screens end to end through MainActivity, with the StubSites server behind them.
 * Each test starts the app with launchApp, and closeApp runs after it. A test checks its result on
 * screen, by waiting for texts and comparing their positions, or on the server side, by matching
 * the request paths recorded in StubSites.requests. openSecondChapter is the shared way into the
 * reader: the direction setting is passed at launch, then the test goes through the comic detail
 * to 第2话, whose four pages show as "1 / 4".
 */
package com.cyrerio.manhuagui4a

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrerio.manhuagui4a.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.sites.StubSites

/** The 拷贝漫画 site's 首页, 漫画大全, 排行榜, comic detail and reader, from MainActivity against its local stand-in. */
@RunWith(AndroidJUnit4::class)
class MangacopyJobsTest {
    /**
     * The empty rule starts no activity itself; launchApp starts one inside each test.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Runs after every test, so each test launches into a closed app.
     */
    @After
    fun close() = closeApp()

    /**
     * True once any request recorded so far contains [part]. A path fetched by an earlier step of
     * the same test also counts.
     */
    private fun requested(part: String) = StubSites.requests.any { it.contains(part) }

    /** Starts in [direction] and opens 星河旅人's 第2话 at its first page. */
    private fun openSecondChapter(direction: String) {
        // The reading direction has to be set at launch, before the chapter opens in the reader.
        launchApp("拷贝漫画", Constants.SETTING_READING_DIRECTION to direction)
        compose.waitForText("星河旅人")
        compose.onAllNodesWithText("星河旅人").onFirst().performClick()
        compose.waitForText("连载中")
        // The (4p) in the label is the page count that the reader shows as "1 / 4".
        compose.openChapter("第2话(4p)")
        compose.waitForText("1 / 4")
    }

    @Test
    fun homeShowsHotUpdatesAndRecommendationsAndTheNextPage() {
        launchApp("拷贝漫画")
        compose.waitForText("热门更新")
        compose.scrollToText("漫画推荐")
        // The button has no text, so it is found by its position. It is the first clickable node
        // that overlaps the title vertically and starts to the title's right. It is then matched
        // again by its semantics id so it can be clicked.
        val title = compose.onNodeWithText("漫画推荐").fetchSemanticsNode().boundsInRoot
        // The round button beside the title loads the next page of recommendations.
        compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { it.boundsInRoot.top < title.bottom && it.boundsInRoot.bottom > title.top && it.boundsInRoot.left > title.right }
            .let { node -> compose.onNode(SemanticsMatcher("node ${node.id}") { it.id == node.id }) }
            .performClick()
        // Recommendations come thirty a page, so the second page asks for offset 30.
        compose.waitFor { requested("/api/v3/recs?pos=3200102&limit=30&offset=30") }
    }

    @Test
    fun catalogueFiltersSortsSearchesAndPages() {
        launchApp("拷贝漫画")
        compose.onNodeWithText("漫画大全").performClick()
        compose.waitForText("星河旅人")
        // Thirty comics a page: scrolling on loads the next one.
        compose.scrollToText("无名漫画3")
        // Page 2 of the catalogue is offset (2 - 1) * 30 = 30.
        compose.waitFor { requested("/api/v3/comics?free_type=1&limit=30&offset=30") }
        // Choosing the 推理 category drops the comics outside it and keeps 雾港侦探.
        compose.onNodeWithText("分类").performClick()
        compose.waitForText("推理")
        compose.onNodeWithText("推理").performClick()
        compose.waitForNoText("星河旅人")
        compose.waitForText("雾港侦探")
        compose.onNodeWithText("分类").performClick()
        // 重置 clears the category, so the full list comes back.
        compose.onNodeWithText("重置").performClick()
        compose.waitForText("星河旅人")
        compose.onNodeWithText("排序").performClick()
        compose.onNodeWithText("热度↓").performClick()
        // 热度↓ is sent as the descending ordering -popular, which puts 雾港侦探 above 星河旅人.
        compose.waitFor { requested("ordering=-popular") }
        compose.waitFor { compose.position("雾港侦探") < compose.position("星河旅人") }
        // An author keyword search replaces the sorted list with that author's comics only.
        compose.submitText("林一")
        compose.waitForNoText("雾港侦探")
        compose.waitForText("星河旅人")
    }

    @Test
    fun rankByAudienceAndPeriodWithTrends() {
        launchApp("拷贝漫画")
        compose.onNodeWithText("排行榜").performClick()
        compose.waitForText("星河旅人")
        // The default board lists 星河旅人 above 雾港侦探.
        assertTrue(compose.top("星河旅人") < compose.top("雾港侦探"))
        // The first tap opens the audience menu and the second picks the female board, where 星河旅人
        // is absent.
        compose.onNodeWithText("男频").performClick()
        compose.onNodeWithText("女频").performClick()
        compose.waitForText("机甲少女")
        compose.waitForNoText("星河旅人")
        // The period uses the same two taps: 日排行 opens the menu and 总排行 picks the all-time board,
        // where 山海食堂 leads 机甲少女.
        compose.onNodeWithText("日排行").performClick()
        compose.onNodeWithText("总排行").performClick()
        compose.waitFor { compose.top("山海食堂") < compose.top("机甲少女") }
    }

    @Test
    fun detailShowsChapterGroupsCommentsAndReplies() {
        launchApp("拷贝漫画")
        compose.waitForText("星河旅人")
        compose.onAllNodesWithText("星河旅人").onFirst().performClick()
        compose.waitForText("连载中")
        compose.onNodeWithText("章节").performClick()
        // 默认 is the first chapter group; 番外篇, further down, must also be reachable by scrolling.
        compose.waitForText("默认")
        compose.scrollToText("番外篇")
        compose.onNodeWithText("评论").performClick()
        compose.waitForText("太好看了", substring = true)
        // Opens the replies of the first comment that has a 查看回复 entry.
        compose.onAllNodesWithText("查看回复").onFirst().performClick()
        // The replies arrive while the list may toggle the entry; a user taps again if it folded.
        compose.waitFor {
            // Returns true once the reply shows. If it has not shown and the entry is folded (no
            // 隐藏回复), the lambda taps 查看回复 again and returns false, so the wait goes on.
            compose.onAllNodesWithText("@读者甲: 同感，画风很棒").fetchSemanticsNodes().isNotEmpty() || run {
                if (compose.onAllNodesWithText("隐藏回复").fetchSemanticsNodes().isEmpty()) {
                    compose.onAllNodesWithText("查看回复").onFirst().performClick()
                }
                false
            }
        }
        // Hiding folds the replies away, and the reply text must disappear.
        compose.onNodeWithText("隐藏回复").performClick()
        compose.waitForNoText("@读者甲: 同感，画风很棒")
        compose.scrollToText("第20条评论")
        // A swipe back to the chapters selects their tab too.
        compose.swipeBackToTab("章节")
    }

    @Test
    fun readerShowsPagesInOrderInEachDirectionAndSavesProgress() {
        openSecondChapter(Constants.READING_DIRECTION_WEBTOON)
        // Image files count from 0, so 0.png is the chapter's first page.
        compose.waitFor { requested("/img/c1001-0002/0.png") }
        // Jumps to page 4 of 4, the last page, which is the progress that must be saved.
        compose.jumpToPage(4, 4)
        pressBack()
        compose.onNodeWithText("简介").performClick()
        // The 简介 tab shows the saved progress as page over page count.
        compose.waitForText("4/4")
    }

    @Test
    fun readerTurnsChaptersRightToLeft() {
        openSecondChapter(Constants.READING_DIRECTION_RTL)
        // Right to left, the left side is forward: on the first page the right side opens the
        // previous chapter, and on the last page the left side the next one.
        compose.tapWindowAt(0.95f, 0.5f)
        // 第1话 has three pages.
        compose.waitForText("1 / 3")
        compose.jumpToPage(3, 3)
        compose.tapWindowAt(0.05f, 0.5f)
        // The reader is back on 第2话 with its four pages.
        compose.waitForText("1 / 4")
    }
}
