/*
 * Room database combining the tag cache and processed-deleted-message tables. Room generates the
 * implementations behind the two abstract DAO getters, and the version number must rise whenever
 * either entity's schema changes.
 */
package com.meldatra.core.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.meldatra.core.database.dao.ProcessedDeletedMessageDao
import com.meldatra.core.database.dao.TagCacheDao
import com.meldatra.core.database.entity.ProcessedDeletedMessageEntity
import com.meldatra.core.database.entity.TagCacheEntity

@Database(
    entities = [
        TagCacheEntity::class,
        ProcessedDeletedMessageEntity::class
    ],
    version = 2,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tagCacheDao(): TagCacheDao
    abstract fun processedDeletedMessageDao(): ProcessedDeletedMessageDao
}
