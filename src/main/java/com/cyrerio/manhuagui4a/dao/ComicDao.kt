package com.cyrerio.manhuagui4a.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.cyrerio.manhuagui4a.entity.ComicReadHistory

/**
 * 数据访问对象
 */
@Dao
interface ComicDao {
    /**
     * 插入数据
     * @param comicReadHistory 数据对象
     * @return 插入数据主键
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveComicReadHistory(comicReadHistory: ComicReadHistory): Long

    /**
     * 插入数据集合
     * @param comicReadHistoryList 数据集合
     * @return 插入数据主键
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAllComicReadHistory(comicReadHistoryList: List<ComicReadHistory>): List<Long>

    /**
     * 更新数据
     * @param comicReadHistory 数据对象
     * @return 更新数据条数
     */
    @Update
    suspend fun updateComicReadHistory(comicReadHistory: ComicReadHistory): Int

    /**
     * 删除数据
     * @param comicReadHistory 数据对象
     * @return 删除数据条数
     */
    @Delete
    suspend fun deleteComicReadHistory(comicReadHistory: ComicReadHistory): Int

    /**
     * 根据漫画源删除数据
     * @param comicSource 漫画源
     * @return 删除数据条数
     */
    @Query("DELETE FROM comic_read_history WHERE comic_source = :comicSource")
    suspend fun deleteAllComicReadHistory(comicSource: String): Int

    /**
     * 查询所有数据
     * @return 数据对象集合
     */
    @Query("SELECT * FROM comic_read_history")
    suspend fun getAllComicReadHistory(): List<ComicReadHistory>

    /**
     * 根据漫画ID和漫画源查询数据
     * @param comicId 漫画ID
     * @param comicSource 漫画源
     * @return 漫画阅读历史记录
     */
    @Query("SELECT * FROM comic_read_history WHERE comic_id = :comicId AND comic_source = :comicSource")
    suspend fun getComicReadHistoryByComicId(comicId: String, comicSource: String): ComicReadHistory ?

    /**
     * 数据源
     * @param comicSource 漫画源
     * @return 分页数据源
     */
    @Query("SELECT * FROM comic_read_history WHERE comic_source = :comicSource ORDER BY read_date DESC")
    fun pagingSource(comicSource: String): PagingSource<Int, ComicReadHistory>
}
