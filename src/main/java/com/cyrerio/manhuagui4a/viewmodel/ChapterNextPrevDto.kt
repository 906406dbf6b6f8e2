/*
 * Holds the chapters just after and just before one chapter; either may be null.
 */
package com.cyrerio.manhuagui4a.viewmodel

import com.cyrerio.manhuagui4a.entity.ComicChapter

data class ChapterNextPrevDto(var nextChapter: ComicChapter? = null,var prevChapter: ComicChapter? = null)
