/*
 * Provides one app-wide Room database, stored as manhuagui4a.db and upgraded from version 1 by
 * MIGRATION_1_2. It also hands out the database's ComicDao.
 */
package com.cyrerio.manhuagui4a.di

import android.content.Context
import androidx.room.Room
import com.cyrerio.manhuagui4a.dao.AppDatabase
import com.cyrerio.manhuagui4a.dao.ComicDao
import com.cyrerio.manhuagui4a.dao.MIGRATION_1_2
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "manhuagui4a.db")
            .addMigrations(MIGRATION_1_2)
            .build()

    /**
     * Not scoped, so each injection calls comicDao() again on the single database.
     */
    @Provides
    fun provideComicDao(appDatabase: AppDatabase): ComicDao = appDatabase.comicDao()
}
