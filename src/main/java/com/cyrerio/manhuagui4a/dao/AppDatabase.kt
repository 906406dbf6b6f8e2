/*
 * Room database holding only the comic_read_history table at schema version 2, plus the manual
 * step that upgrades version 1 files.
 */
package com.cyrerio.manhuagui4a.dao

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cyrerio.manhuagui4a.entity.ComicReadHistory
import com.cyrerio.manhuagui4a.utils.Converters

@Database(entities = [ComicReadHistory::class], version = 2)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun comicDao(): ComicDao
}

/**
 * Rows that existed before the upgrade get 'manhuagui' as their source, because a NOT NULL column
 * added to a filled table needs a default.
 */
val MIGRATION_1_2 = object : Migration(1,2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE comic_read_history ADD COLUMN comic_source VARCHAR NOT NULL DEFAULT 'manhuagui'") // 在表中添加 comic_source 列
    }
}
