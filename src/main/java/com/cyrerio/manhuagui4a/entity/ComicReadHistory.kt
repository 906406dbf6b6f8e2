/*
 * Holds one comic's reading history as a Room row and a kotlinx-serializable object. Since
 * comic_id is the primary key, the table keeps one row per comic. The last-read chapter, page
 * position and date are nullable, readDate is serialized through CustomDateSerializer, and
 * comicSource defaults to "manhuagui".
 */
package com.cyrerio.manhuagui4a.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.cyrerio.manhuagui4a.utils.CustomDateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * 漫画浏览历史
 */
@Entity(tableName = "comic_read_history")
@Serializable
data class ComicReadHistory(
    @PrimaryKey @ColumnInfo(name = "comic_id") val comicId: String, //漫画ID
    @ColumnInfo(name = "comic_title") val comicTitle: String, // 漫画标题
    @ColumnInfo(name = "cover_url") val coverUrl: String, //封面路径
    @ColumnInfo(name = "chapter_id") val chapterId: String, //章节id
    @ColumnInfo(name = "chapter_title") val chapterTitle: String, //章节标题
    @ColumnInfo(name = "chapter_pageno") val chapterPageNo: Int?, // 浏览进度，页码
    @ColumnInfo(name = "chapter_pagecount") val chapterPageCount: Int?, // 浏览进度，页数
    @Serializable(with = CustomDateSerializer::class)
    @ColumnInfo(name = "read_date") val readDate: Date?, // 阅读时间
    @ColumnInfo(name = "comic_source") val comicSource: String = "manhuagui", // 漫画来源
) {
    companion object {
        /**
         * Shared instance with blank ids and titles and null progress and date; it omits
         * comicSource, so it takes the "manhuagui" default.
         */
        val emptyObj = ComicReadHistory("", "", "",
            "", "", null, null, null)
    }
}
