/*
 * Immutable holder for one comic's listing and detail data; every field has a default of an empty
 * string, false, an empty list or null, so a comic can be built from whatever subset is known.
 * Chapters sit in four separate ComicChapter lists, and read progress is an optional
 * ComicReadHistoryDto.
 */
package com.cyrerio.manhuagui4a.entity

/**
 * As a data class, equality and copy() cover all twenty-one properties, including the nested
 * lists; score and rankNo are kept as strings, not numbers.
 */
data class Comic(
    val comicId: String = "",
    val title: String = "",
    val subtitle: String = "",
    val alias: String = "",
    val latestChapter: String = "",
    val isFinish: Boolean = false,
    val coverUrl: String = "",
    val updateDate: String = "",
    val releaseYear: String = "",
    val area: String = "",
    val summary: String = "",
    val score: String = "",
    val trend: String = "",
    val rankNo: String = "",
    val typeList: List<ComicType> = emptyList(),
    val authorList: List<ComicAuthor> = emptyList(),
    val singleChapterList: List<ComicChapter> = emptyList(),
    val volChapterList: List<ComicChapter> = emptyList(),
    val fullChapterList: List<ComicChapter> = emptyList(),
    val otherChapterList: List<ComicChapter> = emptyList(),
    val comicReadHistory: ComicReadHistoryDto? = null,
)
