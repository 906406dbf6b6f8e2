/*
 * Implements ComicDao over Room for the comic_read_history table, which stores the last chapter,
 * page and read date per comic. Writes go through three adapters that bind an entity's columns.
 * Reads share readRows, which maps rows by column name and closes the statement. Every call runs
 * inside performSuspending: writes as writable transactions, reads as read-only without one. The
 * paging source reads the same table newest first, one LIMIT/OFFSET page at a time.
 */
package com.cyrerio.manhuagui4a.dao

import androidx.paging.PagingSource
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.cyrerio.manhuagui4a.entity.ComicReadHistory
import com.cyrerio.manhuagui4a.utils.Converters
import kotlin.reflect.KClass

@Suppress("CLASS_NAME_INCORRECT", "ClassName")
class ComicDao_Impl(private val __db: RoomDatabase) : ComicDao {
  /**
   * Converts read_date between Date and the stored Long in both directions.
   */
  private val __converters: Converters = Converters()

  /**
   * OR REPLACE: saving a comic that already has a row with the same key replaces that row instead
   * of failing, so a later save overwrites the earlier one.
   */
  private val __insertAdapterOfComicReadHistory = object : EntityInsertAdapter<ComicReadHistory>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `comic_read_history` (`comic_id`,`comic_title`,`cover_url`,`chapter_id`,`chapter_title`,`chapter_pageno`,`chapter_pagecount`,`read_date`,`comic_source`) VALUES (?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ComicReadHistory) {
      bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfComicReadHistory = object : EntityDeleteOrUpdateAdapter<ComicReadHistory>() {
    // Matches on comic_id only; the entity's other fields play no part.
    protected override fun createQuery(): String = "DELETE FROM `comic_read_history` WHERE `comic_id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ComicReadHistory) {
      statement.bindText(1, entity.comicId)
    }
  }

  private val __updateAdapterOfComicReadHistory = object : EntityDeleteOrUpdateAdapter<ComicReadHistory>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `comic_read_history` SET `comic_id` = ?,`comic_title` = ?,`cover_url` = ?,`chapter_id` = ?,`chapter_title` = ?,`chapter_pageno` = ?,`chapter_pagecount` = ?,`read_date` = ?,`comic_source` = ? WHERE `comic_id` = ?"

    // Parameters 1 to 9 set the columns and 10 is the WHERE key. Both come from entity.comicId, so
    // an update never changes a row's comic_id.
    protected override fun bind(statement: SQLiteStatement, entity: ComicReadHistory) {
      bindColumns(statement, entity)
      statement.bindText(10, entity.comicId)
    }
  }

  /**
   * Returns the inserted row's rowid.
   */
  public override suspend fun saveComicReadHistory(comicReadHistory: ComicReadHistory): Long =
      performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfComicReadHistory.insertAndReturnId(_connection, comicReadHistory)
      }

  /**
   * Inserts the whole list in one transaction and returns the rowids in list order.
   */
  public override suspend fun saveAllComicReadHistory(comicReadHistoryList: List<ComicReadHistory>): List<Long> =
      performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfComicReadHistory.insertAndReturnIdsList(_connection, comicReadHistoryList)
      }

  /**
   * Returns the number of rows changed, which is 0 when no row has that comic_id.
   */
  public override suspend fun updateComicReadHistory(comicReadHistory: ComicReadHistory): Int =
      performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfComicReadHistory.handle(_connection, comicReadHistory)
      }

  public override suspend fun deleteComicReadHistory(comicReadHistory: ComicReadHistory): Int =
      performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfComicReadHistory.handle(_connection, comicReadHistory)
      }

  /**
   * Returns how many rows were removed: 3 when the source has three rows, and 0 when it has none.
   */
  public override suspend fun deleteAllComicReadHistory(comicSource: String): Int {
    val _sql: String = "DELETE FROM comic_read_history WHERE comic_source = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, comicSource)
        // One step runs the delete. getTotalChangedRows must follow it on the same connection to
        // read that delete's count.
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllComicReadHistory(): List<ComicReadHistory> =
      performSuspending(__db, true, false) { _connection ->
        readRows(_connection.prepare("SELECT * FROM comic_read_history"))
      }

  public override suspend fun getComicReadHistoryByComicId(comicId: String, comicSource: String): ComicReadHistory? {
    val _sql: String = "SELECT * FROM comic_read_history WHERE comic_id = ? AND comic_source = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      _stmt.bindText(1, comicId)
      _stmt.bindText(2, comicSource)
      // readRows closes the statement; firstOrNull gives null when the comic has no row for that
      // source.
      readRows(_stmt).firstOrNull()
    }
  }

  public override fun pagingSource(comicSource: String): PagingSource<Int, ComicReadHistory> {
    // SQLite sorts NULL read_date values as the smallest, so with DESC they come last.
    val _sql: String = "SELECT * FROM comic_read_history WHERE comic_source = ? ORDER BY read_date DESC"
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt -> _stmt.bindText(1, comicSource) }
    // Naming the table lets the source be invalidated whenever comic_read_history changes, so
    // paged lists reload after saves and deletes.
    return object : LimitOffsetPagingSource<ComicReadHistory>(_rawQuery, __db, "comic_read_history") {
      protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<ComicReadHistory> =
          performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
            // The LIMIT/OFFSET query is prepared fresh on each load, so the binding function must
            // bind comicSource again.
            limitOffsetQuery.getBindingFunction().invoke(_stmt)
            readRows(_stmt)
          }
    }
  }

  /**
   * Steps the statement to its end, maps each row by column name, and closes it.
   */
  private fun readRows(_stmt: SQLiteStatement): List<ComicReadHistory> {
    try {
      // Indexes are looked up by name, so SELECT * may return columns in any order; a missing
      // column throws.
      val _comicId = getColumnIndexOrThrow(_stmt, "comic_id")
      val _comicTitle = getColumnIndexOrThrow(_stmt, "comic_title")
      val _coverUrl = getColumnIndexOrThrow(_stmt, "cover_url")
      val _chapterId = getColumnIndexOrThrow(_stmt, "chapter_id")
      val _chapterTitle = getColumnIndexOrThrow(_stmt, "chapter_title")
      val _pageNo = getColumnIndexOrThrow(_stmt, "chapter_pageno")
      val _pageCount = getColumnIndexOrThrow(_stmt, "chapter_pagecount")
      val _readDate = getColumnIndexOrThrow(_stmt, "read_date")
      val _comicSource = getColumnIndexOrThrow(_stmt, "comic_source")
      val _result: MutableList<ComicReadHistory> = mutableListOf()
      // Page number, page count and read date are nullable and are checked with isNull before
      // reading. The text columns are read directly.
      while (_stmt.step()) {
        _result.add(ComicReadHistory(
            _stmt.getText(_comicId),
            _stmt.getText(_comicTitle),
            _stmt.getText(_coverUrl),
            _stmt.getText(_chapterId),
            _stmt.getText(_chapterTitle),
            if (_stmt.isNull(_pageNo)) null else _stmt.getLong(_pageNo).toInt(),
            if (_stmt.isNull(_pageCount)) null else _stmt.getLong(_pageCount).toInt(),
            __converters.fromTimestamp(if (_stmt.isNull(_readDate)) null else _stmt.getLong(_readDate)),
            _stmt.getText(_comicSource)))
      }
      return _result
    } finally {
      // Closing in finally releases the statement even when a column lookup or a row mapping
      // throws.
      _stmt.close()
    }
  }

  /**
   * Binds the nine columns in table order, at indexes 1 to 9.
   */
  private fun bindColumns(statement: SQLiteStatement, entity: ComicReadHistory) {
    statement.bindText(1, entity.comicId)
    statement.bindText(2, entity.comicTitle)
    statement.bindText(3, entity.coverUrl)
    statement.bindText(4, entity.chapterId)
    statement.bindText(5, entity.chapterTitle)
    bindNullableLong(statement, 6, entity.chapterPageNo?.toLong())
    bindNullableLong(statement, 7, entity.chapterPageCount?.toLong())
    // A null read_date, or a null from the converter, is bound as SQL NULL.
    bindNullableLong(statement, 8, __converters.dateToTimestamp(entity.readDate))
    statement.bindText(9, entity.comicSource)
  }

  private fun bindNullableLong(statement: SQLiteStatement, index: Int, value: Long?) {
    if (value == null) statement.bindNull(index) else statement.bindLong(index, value)
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
