/*
 * Holds one comic's listing and detail data as an immutable value, with chapters split across
 * several separate lists plus a string-keyed map of further lists, and an optional read-history
 * record.
 */
package com.cyrerio.mangacopy.entity

import com.cyrerio.manhuagui4a.entity.ComicReadHistoryDto

/**
 * All properties have defaults, so any subset can be passed. Most use an empty string, zero or
 * empty collection for absence, and only popular and comicReadHistory use null. Data-class
 * equality and copy cover every field, including all chapter lists and the map.
 */
data class MangacopyComic(
    val uuid: String = "",
    val comicId: String = "",
    val title: String = "",
    val latestChapter: String = "",
    val coverUrl: String = "",
    val updateDate: String = "",

    val popular: Int? = null,
    val authorList: List<MangacopyComicAuthor> = emptyList(),
    val alias: String = "",
    val status: String = "",
    val area: String = "",
    val summary: String = "",
    val trend: String = "",
    val rankNo: Int = 0,
    val typeList: List<MangacopyComicType> = emptyList(),
    val singleChapterList: List<MangacopyComicChapter> = emptyList(),
    val volChapterList: List<MangacopyComicChapter> = emptyList(),
    val fullColorChapterList: List<MangacopyComicChapter> = emptyList(),
    val otherSeriesChapterList: List<MangacopyComicChapter> = emptyList(),
    val otherChapterList: List<MangacopyComicChapter> = emptyList(),
    val onlineChapterList: List<MangacopyComicChapter> = emptyList(),
    val otherChapterMap: Map<String, List<MangacopyComicChapter>> = emptyMap(),

    val comicReadHistory: ComicReadHistoryDto? = null,
)
