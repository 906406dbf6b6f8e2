/*
 * Holds the reader and server settings as StateFlows seeded from SharedPreferences when the
 * ViewModel is built, with fallback values for most keys. Each save method first sets the
 * in-memory flow and then writes the same value under the matching preference key. Observers
 * therefore see the change at once, and the stored value is what the next construction starts
 * from. Saving the API server address also triggers a reload of tag data through the injected
 * TagManager.
 */
package com.cyrerio.manhuagui4a.viewmodel

import androidx.lifecycle.ViewModel
import com.cyrerio.manhuagui4a.utils.ComicSourceSiteManager
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import com.cyrerio.manhuagui4a.utils.TagManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class SettingViewModel @Inject constructor(
    val tagManager: TagManager,
    val comicSourceSiteManager: ComicSourceSiteManager
) : ViewModel() {

    /**
     * Falls back to "从左往右" (left to right) when no direction has been saved.
     */
    private val _readingDirection = MutableStateFlow(
        SharedPreferencesUtils.getString(
            "setting_reading_direction",
            "从左往右"
        )
    )
    val readingDirection: StateFlow<String> = _readingDirection

    /**
     * "自动" (automatic) is the fallback when no image server has been chosen.
     */
    private val _imageServerUrl = MutableStateFlow(
        SharedPreferencesUtils.getString(
            "setting_image_server_url",
            "自动"
        )
    )
    val imageServerUrl: StateFlow<String> = _imageServerUrl

    /**
     * No fallback is passed here, so a missing key yields whatever the single-argument getString
     * returns.
     */
    private val _imagePrimaryServerUrl = MutableStateFlow(
        SharedPreferencesUtils.getString(
            "setting_image_primary_server_url"
        )
    )
    val imagePrimaryServerUrl: StateFlow<String> = _imagePrimaryServerUrl

    private val _apiServerUrl = MutableStateFlow(
        SharedPreferencesUtils.getString(
            "setting_api_server_url",
            "https://www.manhuagui.com"
        )
    )
    val apiServerUrl: StateFlow<String> = _apiServerUrl

    private val _mangacopyApiServerUrl = MutableStateFlow(
        SharedPreferencesUtils.getString(
            "setting_mangacopy_api_server_url",
            "https://api.2026copy.com"
        )
    )
    val mangacopyApiServerUrl: StateFlow<String> = _mangacopyApiServerUrl

    fun saveMangacopyApiServerUrl(mangacopyApiServerUrl: String) {
        _mangacopyApiServerUrl.value = mangacopyApiServerUrl
        SharedPreferencesUtils.edit(
            "setting_mangacopy_api_server_url",
            mangacopyApiServerUrl
        )
    }

    fun saveApiServerUrl(apiServerUrl: String) {
        _apiServerUrl.value = apiServerUrl
        SharedPreferencesUtils.edit(
            "setting_api_server_url",
            apiServerUrl
        )
        // Tag data is reloaded only after the new address is both set in the flow and written to
        // preferences.
        tagManager.loadTagData()
    }

    fun saveServerUrl(serverUrl: String) {
        _imageServerUrl.value = serverUrl
        SharedPreferencesUtils.edit(
            "setting_image_server_url",
            serverUrl
        )
    }

    fun savePrimaryServerUrl(serverUrl: String) {
        // This is the only save method that trims its input. A value pasted with surrounding
        // spaces is emitted and stored without them.
        _imagePrimaryServerUrl.value = serverUrl.trim()
        SharedPreferencesUtils.edit(
            "setting_image_primary_server_url",
            serverUrl.trim()
        )
    }

    fun saveReadingDirection(readingDirection: String) {
        _readingDirection.value = readingDirection
        SharedPreferencesUtils.edit(
            "setting_reading_direction",
            readingDirection
        )
    }

    /**
     * Reads preferences on every access instead of _readingDirection. Only the exact stored string
     * "从右往左" (right to left) gives true, so the fallback "从左往右" gives false.
     */
    val isRTL: Boolean
        get() {
            return "从右往左" == SharedPreferencesUtils.getString(
                "setting_reading_direction"
            )
        }
}
