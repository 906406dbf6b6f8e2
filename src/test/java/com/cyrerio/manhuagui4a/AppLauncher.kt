package com.cyrerio.manhuagui4a

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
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
    SharedPreferencesUtils.edit(Constants.SETTING_COMIC_SOURCE_SITE, site)
    SharedPreferencesUtils.edit(Constants.SETTING_API_SERVER_URL, StubSites.manhuagui)
    SharedPreferencesUtils.edit(Constants.SETTING_IMAGE_PRIMARY_SERVER_URL, StubSites.manhuagui)
    SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_API_SERVER_URL, StubSites.mangacopy)
    SharedPreferencesUtils.edit(Constants.SETTING_MANGACOPY_WEB_SERVER_URL, StubSites.mangacopy)
    SharedPreferencesUtils.edit(Constants.SETTING_READING_DIRECTION, Constants.READING_DIRECTION_LTR)
    settings.forEach { (key, value) -> SharedPreferencesUtils.edit(key, value) }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Waits until a node with [text] shows (network answers arrive on other threads). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) {
        onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }
}
