/*
 * Tests 观看记录 and 设置, which both sites share, through MainActivity. The history test imports a JSON
 * backup through the system file picker, which Robolectric's shadows let the test answer.
 * waitForPicker waits for the activity to ask for a result, and answerPicker hands it a content
 * URI registered on the shadow content resolver. The test then lists, opens, deletes, exports and
 * clears entries, checking that each site sees only its own. The settings test changes the
 * direction, cache, site and server address, and follows each change into the screens or the
 * recorded requests.
 */
package com.cyrerio.manhuagui4a

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrerio.manhuagui4a.utils.Constants
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.sites.StubSites

/** 观看记录 and 设置, shared by both sites, from 我的 (on a phone tall enough for 设置). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h800dp")
class SharedJobsTest {
    /**
     * The empty rule starts no activity; launchApp returns the scenario that the picker helpers
     * need.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun close() = closeApp()

    /**
     * Two 漫画柜 entries and one 拷贝漫画 entry, told apart by comicSource. readDate sets the list order,
     * so 雾港侦探 is the newest.
     */
    private val backup = """[
        {"comicId":"1001","comicTitle":"星河旅人","coverUrl":"","chapterId":"2002","chapterTitle":"第2话","chapterPageNo":2,"chapterPageCount":4,"readDate":"2026-12-15 10:00:00.000","comicSource":"manhuagui"},
        {"comicId":"1004","comicTitle":"雾港侦探","coverUrl":"","chapterId":"4501","chapterTitle":"第1话","chapterPageNo":1,"chapterPageCount":2,"readDate":"2026-12-16 10:00:00.000","comicSource":"manhuagui"},
        {"comicId":"jijiashaonv","comicTitle":"机甲少女","coverUrl":"","chapterId":"c1003-0001","chapterTitle":"第1话 条漫","chapterPageNo":1,"chapterPageCount":2,"readDate":"2026-12-14 10:00:00.000","comicSource":"mangacopy"}
    ]"""

    /** Waits until the activity has started a request for a result (a file picker), and gives the activity. */
    private fun waitForPicker(scenario: ActivityScenario<MainActivity>): Activity {
        var activity: Activity? = null
        // onActivity hands over the current activity, which is kept for the shadow checks.
        scenario.onActivity { activity = it }
        // Waits until a request for a result has been started, without taking it off the queue.
        compose.waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Set by onActivity before the wait, so it is never null here.
        return activity!!
    }

    /** Answers the activity's last started request (a file picker) with [uri], as the picker would. */
    private fun answerPicker(scenario: ActivityScenario<MainActivity>, uri: Uri) {
        // Looks the activity up again on each call, so after a recreate it answers the current
        // activity.
        val activity = waitForPicker(scenario)
        // Takes the request off the queue, so a later wait sees only newer requests.
        val request = shadowOf(activity).nextStartedActivityForResult
        // Delivers RESULT_OK with the URI as the data, the way a picker returns a chosen file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun openReadHistory() {
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("观看记录").performClick()
    }

    @Test
    fun readHistoryImportsListsOpensDeletesAndExports() {
        val scenario = launchApp("漫画柜")
        // The shadow resolver serves the streams registered below for their content URIs.
        val resolver = shadowOf(ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver)
        openReadHistory()
        compose.waitForText("暂无数据......")
        // A file that is not a backup is refused.
        val notBackup = Uri.parse("content://backup/notes.txt")
        // The file is plain text instead of JSON, so the import fails with 导入失败.
        resolver.registerInputStream(notBackup, "第2话看到一半".byteInputStream())
        compose.onNodeWithText("导入").performClick()
        answerPicker(scenario, notBackup)
        compose.waitFor { ShadowToast.getTextOfLatestToast() == "导入失败" }
        val input = Uri.parse("content://backup/in.json")
        resolver.registerInputStream(input, backup.byteInputStream())
        compose.onNodeWithText("导入").performClick()
        answerPicker(scenario, input)
        // Once the valid import lands, this site's two entries show.
        compose.waitForText("雾港侦探")
        // Only this site's entries, the newest first.
        assertTrue(compose.onAllNodesWithText("机甲少女").fetchSemanticsNodes().isEmpty())
        assertTrue(compose.onNodeWithText("雾港侦探").fetchSemanticsNode().boundsInRoot.top <
            compose.onNodeWithText("星河旅人").fetchSemanticsNode().boundsInRoot.top)
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast())

        compose.onNodeWithText("星河旅人").performClick()
        compose.waitForText("Star Traveler")
        pressBack()
        compose.waitForText("雾港侦探")
        // The first 删除 belongs to the top entry, 雾港侦探.
        compose.onAllNodesWithText("删除").onFirst().performClick()
        compose.waitForNoText("雾港侦探")

        val output = Uri.parse("content://backup/out.json")
        val exported = ByteArrayOutputStream()
        // The export is written into this buffer through the registered URI.
        resolver.registerOutputStream(output, exported)
        compose.onNodeWithText("导出").performClick()
        // The screen turns while the picker is open; the file still gets the data.
        waitForPicker(scenario)
        // The activity is recreated while the picker request is still pending.
        scenario.recreate()
        answerPicker(scenario, output)
        compose.waitFor { exported.toString().contains("机甲少女") }
        // The export holds both sites' entries, and reads back as it was written.
        assertTrue(exported.toString().contains("\"readDate\":\"2026-12-15 10:00:00.000\""))
        // The deleted entry is not exported.
        assertTrue(!exported.toString().contains("雾港侦探"))

        // 删除全部 clears only this site's entries.
        compose.onNodeWithText("删除全部").performClick()
        compose.waitForText("暂无数据......")
        // The other site's entry stays, and lists there.
        pressBack()
        compose.onNodeWithText("设置").performClick()
        // Choosing 拷贝漫画 in the settings switches the site, and its home shows 热门更新.
        compose.onNodeWithText("拷贝漫画").performClick()
        compose.waitForText("热门更新")
        openReadHistory()
        compose.waitForText("机甲少女")
    }

    @Test
    fun settingsSwitchSiteServersDirectionAndCache() {
        launchApp("漫画柜")
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("从右往左").performClick()
        // The choice is saved to the preferences at once.
        assertEquals(Constants.READING_DIRECTION_RTL, SharedPreferencesUtils.getString(Constants.SETTING_READING_DIRECTION))
        // The reader opens a chapter in the saved direction.
        pressBack()
        compose.onNodeWithText("首页").performClick()
        compose.waitForText("星河旅人")
        compose.onAllNodesWithText("星河旅人").onFirst().performClick()
        compose.waitForText("Star Traveler")
        compose.openChapter("第1话(3p)")
        compose.waitForText("1 / 3")
        pressBack()
        compose.waitForText("Star Traveler")
        pressBack()
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("设置").performClick()
        // Clearing the cache reports 清除成功 in a toast.
        compose.onNodeWithText("清除缓存").performClick()
        compose.waitFor { ShadowToast.getTextOfLatestToast() == "清除成功" }

        // Switching the site switches the whole UI and reloads the filter tags from the new site.
        val tagLoads = StubSites.requests.count { it.contains("/api/v3/theme/comic/count") }
        compose.onNodeWithText("拷贝漫画").performClick()
        compose.waitFor { StubSites.requests.count { it.contains("/api/v3/theme/comic/count") } > tagLoads }
        compose.waitForText("热门更新")
        compose.waitForText("星河旅人")

        // A saved server address is where the next request goes.
        val address = StubSites.mangacopy.replace("127.0.0.1", "localhost")
        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("设置").performClick()
        compose.waitForText("接口服务地址:")
        // Empties the address field before the new address is typed.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.submitText(address)
        // Submitting saves the address at once.
        assertEquals(address, SharedPreferencesUtils.getString(Constants.SETTING_MANGACOPY_API_SERVER_URL))
        pressBack()
        compose.onNodeWithText("漫画大全").performClick()
        compose.waitFor { StubSites.requests.any { it.startsWith(address.removePrefix("http://") + "/api/v3/comics") } }
    }
}
