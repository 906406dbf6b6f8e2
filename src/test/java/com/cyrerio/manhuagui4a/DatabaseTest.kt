/*
 * Checks that a version-1 database file survives MIGRATION_1_2. It writes the old table, which has
 * no comic_source column, with raw SQLite, then opens the file through Room and reads it with the
 * DAO. The row keeps its id, page and timestamp, gains comic_source "manhuagui", and is not found
 * under "mangacopy".
 */
package com.cyrerio.manhuagui4a

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyrerio.manhuagui4a.dao.AppDatabase
import com.cyrerio.manhuagui4a.dao.MIGRATION_1_2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DatabaseTest {
    @Test
    fun versionOneDatabaseOpensWithItsRowsKept() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Room opens the same getDatabasePath file by this name; the parent directory may not
        // exist yet.
        val file = context.getDatabasePath("v1.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `comic_read_history` (`comic_id` TEXT NOT NULL, `comic_title` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `chapter_id` TEXT NOT NULL, `chapter_title` TEXT NOT NULL, `chapter_pageno` INTEGER, `chapter_pagecount` INTEGER, `read_date` INTEGER, PRIMARY KEY(`comic_id`))")
            db.execSQL("INSERT INTO comic_read_history VALUES ('1001', '星河旅人', '', '2002', '第2话', 3, 4, 1765000000000)")
            // Sets user_version, which Room reads to decide that MIGRATION_1_2 must run.
            db.version = 1
        }
        val database = Room.databaseBuilder(context, AppDatabase::class.java, "v1.db").addMigrations(MIGRATION_1_2).build()
        val rows = database.comicDao().getAllComicReadHistory()
        assertEquals(listOf(Triple("1001", 3, "manhuagui")), rows.map { Triple(it.comicId, it.chapterPageNo, it.comicSource) })
        assertEquals(1765000000000, rows.single().readDate!!.time)
        assertEquals(null, database.comicDao().getComicReadHistoryByComicId("1001", "mangacopy"))
        database.close()
    }
}
