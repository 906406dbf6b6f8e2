package com.cyrerio.manhuagui4a.entity

import com.cyrerio.manhuagui4a.utils.CustomDateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * 漫画浏览历史
 */
@Serializable
data class ComicReadHistory(
    val comicId: String, //漫画ID
    val comicTitle: String, // 漫画标题
    val coverUrl: String, //封面路径
    val chapterId: String, //章节id
    val chapterTitle: String, //章节标题
    val chapterPageNo: Int?, // 浏览进度，页码
    val chapterPageCount: Int?, // 浏览进度，页数
    @Serializable(with = CustomDateSerializer::class)
    val readDate: Date?, // 阅读时间
    val comicSource: String = "manhuagui", // 漫画来源
) {
    companion object {
        /**
         * Placeholder with blank ids and titles and null progress and date; comicSource still
         * takes its default, so not every field is empty.
         */
        val emptyObj = ComicReadHistory("", "", "",
            "", "", null, null, null)
    }
}
