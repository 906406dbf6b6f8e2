/*
 * Wraps the comic DAO for read history, running each suspend call on Dispatchers.IO. Most calls
 * scope their query to the active source site. That site is derived from the
 * SETTING_COMIC_SOURCE_SITE preference on each call: "manhuagui" when it equals
 * COMIC_SOURCE_SITE_MANHUAGUI, otherwise "mangacopy". Paged history is exposed as a Flow of
 * PagingData, a single lookup is mapped to a DTO, and bulk save and clear report failure as false
 * instead of throwing.
 */
package com.cyrerio.manhuagui4a.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.cyrerio.manhuagui4a.dao.ComicDao
import com.cyrerio.manhuagui4a.entity.ComicReadHistory
import com.cyrerio.manhuagui4a.entity.ComicReadHistoryDto
import com.cyrerio.manhuagui4a.utils.Constants.COMIC_SOURCE_SITE_MANHUAGUI
import com.cyrerio.manhuagui4a.utils.Constants.SETTING_COMIC_SOURCE_SITE
import com.cyrerio.manhuagui4a.utils.SharedPreferencesUtils
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class ComicRepository @Inject constructor(
    private val comicDao: ComicDao
) {
    fun getComicReadHistoryFlow(): Flow<PagingData<ComicReadHistory>> {
        println("getComicReadHistoryFlow")
        // The source is read once when the flow is built, so changing the setting later does not
        // retarget this Pager; callers must request a new flow.
        val source = if (SharedPreferencesUtils.getString(SETTING_COMIC_SOURCE_SITE) == COMIC_SOURCE_SITE_MANHUAGUI) {
            "manhuagui"
        } else {
            "mangacopy"
        }
        // The first load fetches 40 rows, then pages of 20; the next page is requested once the UI
        // is within 8 rows of the loaded edge.
        return Pager(
            config = PagingConfig(
                pageSize = 20,
                prefetchDistance = 8,
                initialLoadSize = 40
            ),
            pagingSourceFactory = { comicDao.pagingSource(source) }
        ).flow
    }

    /**
     * Unlike the other queries, this one passes no source, so rows from both sites are returned.
     */
    suspend fun getAllComicReadHistory(): List<ComicReadHistory> =
        withContext(Dispatchers.IO) {
            comicDao.getAllComicReadHistory()
        }

    suspend fun getComicReadHistoryByComicId(comicId: String): ComicReadHistoryDto? =
        withContext(Dispatchers.IO) {
            println("getComicReadHistoryByComicId: comicId:$comicId")
            val source = if (SharedPreferencesUtils.getString(SETTING_COMIC_SOURCE_SITE) == COMIC_SOURCE_SITE_MANHUAGUI) {
                "manhuagui"
            } else {
                "mangacopy"
            }
            comicDao.getComicReadHistoryByComicId(comicId, source)
                ?.let {
                    // A found row with null page number or count yields 0 for each; no row yields
                    // null.
                    ComicReadHistoryDto(
                        chapterId = it.chapterId,
                        chapterTitle = it.chapterTitle,
                        chapterPageNo = it.chapterPageNo ?: 0,
                        chapterPageCount = it.chapterPageCount ?: 0
                    )
                }
        }

    suspend fun saveComicReadHistory(comicReadHistory: ComicReadHistory): Long =
        withContext(Dispatchers.IO) {
            println("saveComicReadHistory: comicReadHistory:$comicReadHistory")
            comicDao.saveComicReadHistory(comicReadHistory)
        }

    // 插入数据库
    suspend fun saveAllComicReadHistory(comicReadHistoryList: List<ComicReadHistory>): Boolean =
        withContext(Dispatchers.IO) {
            println("saveAllComicReadHistory: comicReadHistoryList:$comicReadHistoryList")
            // Insert exceptions are printed and become false, while the single save, delete and
            // update calls let exceptions propagate.
            runCatching {
                comicDao.saveAllComicReadHistory(comicReadHistoryList)
            }.onFailure {
                it.printStackTrace()
            }.isSuccess
        }

    suspend fun deleteComicReadHistory(comicReadHistory: ComicReadHistory): Int =
        withContext(Dispatchers.IO) {
            println("deleteComicReadHistory: comicReadHistory:$comicReadHistory")
            comicDao.deleteComicReadHistory(comicReadHistory)
        }

    // 清空当前来源的漫画阅读历史
    suspend fun deleteAllComicReadHistory(): Boolean =
        withContext(Dispatchers.IO) {
            // The preference read sits inside runCatching, so a failure there also returns false.
            runCatching {
                val source = if (SharedPreferencesUtils.getString(SETTING_COMIC_SOURCE_SITE) == COMIC_SOURCE_SITE_MANHUAGUI) {
                    "manhuagui"
                } else {
                    "mangacopy"
                }
                comicDao.deleteAllComicReadHistory(source)
            }.onFailure {
                it.printStackTrace()
            }.isSuccess
        }

    /**
     * Returns the DAO's Int result unchanged.
     */
    suspend fun updateComicReadHistory(comicReadHistory: ComicReadHistory): Int =
        withContext(Dispatchers.IO) {
            println("updateComicReadHistory: comicReadHistory:$comicReadHistory")
            comicDao.updateComicReadHistory(comicReadHistory)
        }
}
