/*
 * Implements AppDatabase for Room. On first open it creates the comic_read_history table and
 * Room's identity table, and on later opens it checks that the live table matches the expected
 * columns. It also ties invalidation tracking, table clearing and DAO access to that single table.
 * Room calls createOpenDelegate to get these callbacks, and the version and identity hash carried
 * there decide whether the file is created, migrated or validated.
 */
package com.cyrerio.manhuagui4a.dao

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CLASS_NAME_INCORRECT", "ClassName", "REDUNDANT_PROJECTION")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first comicDao() call and then reused, so every caller shares one DAO bound to
   * this database.
   */
  private val _comicDao: Lazy<ComicDao> = lazy {
    ComicDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 must match the @Database version, and the first hash must stay equal to the one
    // written into room_master_table in createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "39e50dd0f878eee6d29c457cd117a28d",
    "436e1f3abba123be6b12ae805ffbb06e") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and nullability here must agree with onValidateSchema, or a freshly
        // created database would fail its own validation on the next open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comic_read_history` (`comic_id` TEXT NOT NULL, `comic_title` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `chapter_id` TEXT NOT NULL, `chapter_title` TEXT NOT NULL, `chapter_pageno` INTEGER, `chapter_pagecount` INTEGER, `read_date` INTEGER, `comic_source` TEXT NOT NULL, PRIMARY KEY(`comic_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id keeps a single row, which INSERT OR REPLACE overwrites with the identity
        // hash Room compares on later opens.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39e50dd0f878eee6d29c457cd117a28d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops just the entity table and leaves room_master_table for Room to rewrite.
        connection.execSQL("DROP TABLE IF EXISTS `comic_read_history`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Must run on every open so that queries observing comic_read_history are told about
        // writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any FTS sync triggers before a migration such as MIGRATION_1_2 alters tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsComicReadHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, not-null flag, primary-key position, default and origin.
        // comic_id is the only column with position 1, so it is the sole key, and a REPLACE save
        // with the same comic_id overwrites the row even when comic_source differs.
        _columnsComicReadHistory.put("comic_id", TableInfo.Column("comic_id", "TEXT", true, 1, null, 1))
        _columnsComicReadHistory.put("comic_title", TableInfo.Column("comic_title", "TEXT", true, 0, null, 1))
        _columnsComicReadHistory.put("cover_url", TableInfo.Column("cover_url", "TEXT", true, 0, null, 1))
        _columnsComicReadHistory.put("chapter_id", TableInfo.Column("chapter_id", "TEXT", true, 0, null, 1))
        _columnsComicReadHistory.put("chapter_title", TableInfo.Column("chapter_title", "TEXT", true, 0, null, 1))
        // The three INTEGER columns are nullable, so page number, page count and read date may be
        // absent.
        _columnsComicReadHistory.put("chapter_pageno", TableInfo.Column("chapter_pageno", "INTEGER", false, 0, null, 1))
        _columnsComicReadHistory.put("chapter_pagecount", TableInfo.Column("chapter_pagecount", "INTEGER", false, 0, null, 1))
        _columnsComicReadHistory.put("read_date", TableInfo.Column("read_date", "INTEGER", false, 0, null, 1))
        _columnsComicReadHistory.put("comic_source", TableInfo.Column("comic_source", "TEXT", true, 0, null, 1))
        val _foreignKeysComicReadHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesComicReadHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoComicReadHistory: TableInfo = TableInfo("comic_read_history", _columnsComicReadHistory, _foreignKeysComicReadHistory, _indicesComicReadHistory)
        val _existingComicReadHistory: TableInfo = read(connection, "comic_read_history")
        // A table upgraded from version 1 must match this description exactly, otherwise Room
        // rejects the database and reports the Expected and Found text below.
        if (!_infoComicReadHistory.equals(_existingComicReadHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |comic_read_history(com.cyrerio.manhuagui4a.entity.ComicReadHistory).
              | Expected:
              |""".trimMargin() + _infoComicReadHistory + """
              |
              | Found:
              |""".trimMargin() + _existingComicReadHistory)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow tables or views, so only writes to comic_read_history invalidate
    // observers such as the paging source.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "comic_read_history")
  }

  public override fun clearAllTables() {
    // false because the table declares no foreign keys.
    super.performClear(false, "comic_read_history")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ComicDao::class, ComicDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // No automatic migrations are declared, so upgrading from version 1 depends on a manually
    // supplied Migration.
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun comicDao(): ComicDao = _comicDao.value
}
