/*
 * Holds the same reading fields without Room or serialization annotations; every field has a
 * default, and page progress is non-null, defaulting to 0.
 */
package com.cyrerio.manhuagui4a.entity

import java.util.Date

data class ComicReadHistoryDto(
    val comicId: String = "",
    val comicTitle: String = "",
    val coverUrl: String = "", //封面路径
    val chapterId: String = "",
    val chapterTitle: String = "",
    val chapterPageNo: Int = 0, // 浏览进度，页码
    val chapterPageCount: Int = 0, // 浏览进度，页数
    val readDate: Date? = null, // 阅读时间
)
