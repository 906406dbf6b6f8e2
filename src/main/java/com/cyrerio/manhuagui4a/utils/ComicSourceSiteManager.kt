/*
 * Keeps the chosen comic source site label in a StateFlow loaded from preferences, with the
 * manhuagui label as the default. Saving writes the preference first and then publishes the new
 * value to collectors.
 */
package com.cyrerio.manhuagui4a.utils

import com.cyrerio.manhuagui4a.utils.Constants.COMIC_SOURCE_SITE_MANHUAGUI
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_COMIC_SOURCE_SITE
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class ComicSourceSiteManager @Inject constructor() {
    /**
     * The preference is read only once, at construction, so writes to it made outside
     * saveComicSourceSite do not show up in this flow.
     */
    private val _comicSourceSite = MutableStateFlow(SharedPreferencesUtils.getString(SETTING_COMIC_SOURCE_SITE, COMIC_SOURCE_SITE_MANHUAGUI))
    val comicSourceSite: StateFlow<String> = _comicSourceSite

    fun saveComicSourceSite(comicSourceSite: String) {
        SharedPreferencesUtils.edit(SETTING_COMIC_SOURCE_SITE, comicSourceSite)
        this._comicSourceSite.value = comicSourceSite
    }
}
