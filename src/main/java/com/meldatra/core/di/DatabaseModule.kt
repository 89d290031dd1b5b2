/*
 * Registers a Koin module that builds one shared Room database in write-ahead-logging mode and
 * exposes its two DAOs as singletons. When Room cannot migrate, it wipes and recreates the schema,
 * and the callback then drops the listed leftover tables by name.
 */
package com.meldatra.core.di

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.meldatra.core.database.AppDatabase
import com.meldatra.core.database.dao.ProcessedDeletedMessageDao
import com.meldatra.core.database.dao.TagCacheDao
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

const val VCHAT_DATABASE_NAME = "vchat_database"

/**
 * These are table names dropped after a destructive migration; names never created are skipped.
 */
val RETIRED_PHASE2_TABLES = listOf(
    "user_info_cache",
    "friend_application_cache",
    "group_info_cache",
    "group_member_cache",
    "sync_version"
)

val databaseModule = module {

    single {
        Room.databaseBuilder(
            androidContext(),
            AppDatabase::class.java,
            VCHAT_DATABASE_NAME
        )
            .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
            .addCallback(retiredTableDropCallback())
            .fallbackToDestructiveMigration()
            .build()
    }
    
    single { get<AppDatabase>().processedDeletedMessageDao() }
    single { get<AppDatabase>().tagCacheDao() }
}

// Drops the retired tables whenever a destructive migration runs
fun retiredTableDropCallback(): RoomDatabase.Callback =
    object : RoomDatabase.Callback() {
        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            // Backticks quote each name in the SQL, and IF EXISTS turns a missing table into a
            // no-op.
            RETIRED_PHASE2_TABLES.forEach { table ->
                db.execSQL("DROP TABLE IF EXISTS `$table`")
            }
        }
    }
