/*
 * Pairs a next and a previous chapter, both mutable and null unless set.
 */
package com.cyrerio.mangacopy.viewmodel

import com.cyrerio.mangacopy.entity.MangacopyComicChapter

data class ChapterNextPrevDto(
    var nextChapter: MangacopyComicChapter? = null,
    var prevChapter: MangacopyComicChapter? = null,
)
