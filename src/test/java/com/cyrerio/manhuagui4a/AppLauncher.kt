/*
 * Drives the app for UI tests. launchApp writes the settings the app reads and starts
 * MainActivity, and closeApp ends it. The other helpers find, scroll, tap, swipe and type on
 * Compose nodes. Most of them wait through waitFor, which alternates Compose idling with real
 * sleeps and main-looper time. That way, work from other threads and delayed looper messages can
 * both finish. running holds only the latest scenario, so each launch is paired with a closeApp.
 */
package com.cyrerio.manhuagui4a

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.cyrerio.manhuagui4a.utils.Constants
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import stubs.sites.StubSites

/**
 * Points the app's server settings at the local stand-ins and starts MainActivity on [site], as a
 * user with those settings would.
 */
fun launchApp(site: String, vararg settings: Pair<String, String>): ActivityScenario<MainActivity> {
    // Under Robolectric's native graphics the first thread to need NIO buffers sets them up; on one
    // of Coil's threads that fails, so the main thread does it first.
    android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
        .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
    SharedPreferencesUtils.edit(Constants.SETTING_COMIC_SOURCE_SITE, site)
    // Both manhuagui server settings point at StubSites.manhuagui, and both mangacopy settings
    // point at StubSites.mangacopy.
    SharedPreferencesUtils.edit(Constants.SETTING_API_SERVER_URL, StubSites.manhuagui)
    SharedPreferencesUtils.edit(Constants.SETTING_IMAGE_PRIMARY_SERVER_URL, StubSites.manhuagui)
    SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_API_SERVER_URL, StubSites.mangacopy)
    SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_WEB_SERVER_URL, StubSites.mangacopy)
    // Reading direction starts as left-to-right unless settings give another value.
    SharedPreferencesUtils.edit(Constants.SETTING_READING_DIRECTION, Constants.READING_DIRECTION_LTR)
    // Applied after the defaults, so a pair with one of the keys above overrides it.
    settings.forEach { (key, value) -> SharedPreferencesUtils.edit(key, value) }
    return ActivityScenario.launch(MainActivity::class.java).also { running = it }
}

/**
 * Set by launchApp and cleared by closeApp; null when nothing is running.
 */
private var running: ActivityScenario<MainActivity>? = null

/** Closes the activity that [launchApp] started, so the next test's screen is the only one. */
fun closeApp() {
    running?.close()
    running = null
}

/**
 * Waits until [condition] holds: answers come from other threads, and the main looper's clock
 * moves on with the wall clock, as on a device (the app's paging sources wait 500 ms on it).
 */
fun ComposeTestRule.waitFor(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
    // The deadline is checked only after the condition, so a condition that holds on the last
    // round still passes.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        waitForIdle()
        // An exception from the condition, such as a node not found yet, counts as not met.
        if (runCatching(condition).getOrDefault(false)) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
        // The real sleep lets other threads answer, and the idle then moves the main clock by the
        // same 50 ms. A 500 ms delay on the looper therefore clears in about ten rounds.
        Thread.sleep(50)
        org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
    }
}

/** Waits until a node with [text] shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Waits until no node with [text] shows. */
fun ComposeTestRule.waitForNoText(text: String) = waitFor { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/** The top edge of the first node with [text]. */
fun ComposeTestRule.top(text: String) = onAllNodes(hasText(text)).onFirst().fetchSemanticsNode().boundsInRoot.top

/** Reading order on screen of the first node with [text]: rows first, then left to right. */
fun ComposeTestRule.position(text: String) = onAllNodes(hasText(text)).onFirst().fetchSemanticsNode().boundsInRoot.let { it.top * 10_000 + it.left }

/** Scrolls the lists on screen until a node with [text] shows (lazy lists compose only what shows). */
fun ComposeTestRule.scrollToText(text: String, substring: Boolean = false) = waitFor {
    // Tries each vertically scrollable node in turn. A list that doesn't hold the text throws,
    // runCatching turns that into failure, and any stops at the first list that succeeds.
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() ||
        onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).let { lists ->
            lists.fetchSemanticsNodes().indices.any {
                runCatching { lists[it].performScrollToNode(hasText(text, substring = substring)) }.isSuccess
            }
        }
}

/** Swipes a comic's detail pages back by one, across the lower part of the screen, and waits for [tab] to be selected. */
fun ComposeTestRule.swipeBackToTab(tab: String) {
    // The first root is the activity's window, so the swipe goes there even when a dialog is on
    // top.
    onAllNodes(isRoot()).onFirst().performTouchInput {
        swipe(androidx.compose.ui.geometry.Offset(width * 0.1f, height * 0.85f), androidx.compose.ui.geometry.Offset(width * 0.9f, height * 0.85f), 300)
    }
    waitFor { onAllNodes(hasText(tab) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
}

/** Taps the top window (the reader's dialog when it shows) at a fraction of its width and height. */
fun ComposeTestRule.tapWindowAt(xFraction: Float, yFraction: Float) =
    onAllNodes(isRoot()).onLast().performTouchInput { click(androidx.compose.ui.geometry.Offset(width * xFraction, height * yFraction)) }

/** From a comic's detail: the 章节 tab, then the chapter shown as [chapter] (title and page count). */
fun ComposeTestRule.openChapter(chapter: String) {
    // onNode needs exactly one match, so the detail screen must show a single 章节 node.
    onNode(hasText("章节")).performClick()
    waitForText(chapter)
    // Waiting first lets the chapter list compose; the tap then fails unless exactly one node
    // shows that text.
    onNode(hasText(chapter)).performClick()
}

/** Types [text] into the screen's text field and taps the field's button (search, save, jump). */
fun ComposeTestRule.submitText(text: String) {
    // Expects exactly one text field on screen.
    onNode(hasSetTextAction()).performTextInput(text)
    // The button is the clickable node that has the text field among its ancestors.
    onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction())).performClick()
}

/** In the reader: the page counter opens the toolbar, whose field jumps to [page] of [pageCount]. */
fun ComposeTestRule.jumpToPage(page: Int, pageCount: Int) {
    // For page 5 of 12, this taps the node containing " / 12", types 5 and waits for "5 / 12".
    onNode(hasText(" / $pageCount", substring = true)).performClick()
    submitText("$page")
    waitForText("$page / $pageCount")
}

/** The system back key, as a user presses it: to the dialog on top if one shows, else to the activity. */
fun pressBack() {
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
    // A dialog that was dismissed is no longer showing, so the back press goes to Espresso and the
    // activity.
    if (dialog != null && dialog.isShowing) {
        // onBackPressed must run on the main thread, hence runOnMainSync.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().runOnMainSync { dialog.onBackPressed() }
    } else {
        androidx.test.espresso.Espresso.pressBack()
    }
}

/** Scrolls to the first node with [text] and taps it. */
fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    scrollToText(text, substring)
    val node = onAllNodes(hasText(text, substring = substring)).onFirst()
    val height = onAllNodes(isRoot()).onFirst().fetchSemanticsNode().size.height
    // Brings a node that is only partly on screen up to where a tap reaches it.
    repeat(5) {
        // With a 2000 px root the threshold is 1200 px, so a node centered at 1500 px gets 150 px
        // swipes at most five times. Once its center is above 1200 px, each remaining round
        // returns at once.
        if (node.fetchSemanticsNode().boundsInRoot.center.y < height * 0.6f) return@repeat
        onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst()
            .performTouchInput { swipeUp(startY = centerY, endY = centerY - 150f) }
        waitForIdle()
    }
    // Taps even when five swipes didn't lift the node high enough.
    node.performClick()
}
