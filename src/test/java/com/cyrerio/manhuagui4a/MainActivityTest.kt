/*
 * Launches the app on the 漫画柜 source and waits for a known text from the first rows. It then
 * checks that tapping the shown tab scrolls its list back to the top, and that the bar switches to
 * another tab.
 */
package com.cyrerio.manhuagui4a

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun close() = closeApp()

    @Test
    fun startsWithBottomBarSwitchesTabsAndScrollsTheShownTabToTop() {
        launchApp("漫画柜")
        compose.waitForText("2026-12-15")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onFirst()
            .performTouchInput { repeat(3) { swipeUp() } }
        // Three swipes move the first rows, and their text, out of composition.
        compose.waitForNoText("2026-12-15")
        // 首页 is the tab already shown, so MainScaffold scrolls its list to the top instead of
        // navigating, and the first rows come back.
        compose.onNodeWithText("首页").performClick()
        compose.waitForText("2026-12-15")
        compose.onNodeWithText("我的").performClick()
        // Reaching 我的 is proven by 设置 existing on that tab.
        compose.onNodeWithText("设置").assertExists()
    }
}
