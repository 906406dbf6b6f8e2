/*
 * Fetches filter tag groups from whichever source site is saved in preferences and publishes them
 * through a StateFlow. The flow holds an empty list until loadTagData finishes.
 */
package com.cyrerio.manhuagui4a.utils

import com.cyrerio.mangacopy.service.MangacopyComicService
import com.cyrerio.manhuagui4a.entity.TagType
import com.cyrerio.manhuagui4a.service.ComicService
import com.cyrerio.manhuagui4a.utils.Constants.COMIC_SOURCE_SITE_MANHUAGUI
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_COMIC_SOURCE_SITE
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Singleton
class TagManager @Inject constructor(
    val comicService: ComicService,
    val mangacopyComicService: MangacopyComicService
) {
    private val _tagTypeList = MutableStateFlow<List<TagType>>(listOf())
    val tagTypeList: StateFlow<List<TagType>> = _tagTypeList

    fun loadTagData() {
        // Each call starts an independent coroutine, so if calls overlap, the fetch that finishes
        // last sets the list.
        CoroutineScope(Dispatchers.IO).launch {
            val tagTypeList =
                if (SharedPreferencesUtils.getString(SETTING_COMIC_SOURCE_SITE, COMIC_SOURCE_SITE_MANHUAGUI) == COMIC_SOURCE_SITE_MANHUAGUI) {
                    comicService.getComicQueryTagList()
                } else {
                    mangacopyComicService.getComicQueryTagList()
                }
            _tagTypeList.value = tagTypeList
        }
    }
}
