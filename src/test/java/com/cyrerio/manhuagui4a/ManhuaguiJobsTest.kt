package com.cyrerio.manhuagui4a

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ManhuaguiJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun homeListsUpdatesByDayAndOpensAComic() {
        launchApp("漫画柜")
        compose.waitForText("2026-12-15")
        compose.onAllNodesWithText("2026-12-14").onFirst().assertExists()
        compose.onAllNodesWithText("星河旅人").onFirst().performClick()
        compose.waitForText("评分：")
        compose.waitForText("Star Traveler")
    }
}
