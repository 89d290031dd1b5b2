/*
 * Room access to a per-owner cache of tags, where each query except clearExpired and deleteAll is
 * limited by ownerUserId, and single-row queries also match on tagId. Reads are one-shot suspend
 * calls or Flows that Room re-emits when tag_cache changes. Writes either replace whole rows or
 * patch selected columns and stamp updatedAt.
 */
package com.meldatra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.meldatra.core.database.entity.TagCacheEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface TagCacheDao {

    // ==================== Query ====================

    @Query("SELECT * FROM tag_cache WHERE ownerUserId = :ownerId ORDER BY sortOrder ASC, tagId ASC")
    suspend fun getAll(ownerId: Long): List<TagCacheEntity>

    /**
     * Returns null when this owner has no cached tag with this ID.
     */
    @Query("SELECT * FROM tag_cache WHERE ownerUserId = :ownerId AND tagId = :tagId LIMIT 1")
    suspend fun getById(ownerId: Long, tagId: Int): TagCacheEntity?

    @Query("SELECT * FROM tag_cache WHERE ownerUserId = :ownerId ORDER BY sortOrder ASC, tagId ASC")
    fun observeAll(ownerId: Long): Flow<List<TagCacheEntity>>

    /**
     * Counts only this owner's rows, using the same statement as observeCount.
     */
    @Query("SELECT COUNT(*) FROM tag_cache WHERE ownerUserId = :ownerId")
    suspend fun getCount(ownerId: Long): Int

    /**
     * The Flow emits a fresh count after any write to tag_cache, including writes for other
     * owners.
     */
    @Query("SELECT COUNT(*) FROM tag_cache WHERE ownerUserId = :ownerId")
    fun observeCount(ownerId: Long): Flow<Int>

    // ==================== Insert / Update ====================

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entity: TagCacheEntity)

    /**
     * REPLACE removes a conflicting row before inserting, so every column, including membersJson
     * and detailedMembersJson, takes the values carried by the passed entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateAll(entities: List<TagCacheEntity>)

    /**
     * The patch queries change only the listed columns; when the tag is not cached they affect
     * zero rows silently and never insert.
     */
    @Query("""
        UPDATE tag_cache
        SET tagCount = :tagCount,
            updatedAt = :updatedAt
        WHERE ownerUserId = :ownerId AND tagId = :tagId
    """)
    suspend fun updateTagCount(ownerId: Long, tagId: Int, tagCount: Int, updatedAt: Long)

    @Query("""
        UPDATE tag_cache
        SET tagName = :tagName,
            updatedAt = :updatedAt
        WHERE ownerUserId = :ownerId AND tagId = :tagId
    """)
    suspend fun updateTagName(ownerId: Long, tagId: Int, tagName: String, updatedAt: Long)

    /**
     * tagCount is written in the same statement as membersJson, so the two values are updated
     * together.
     */
    @Query("""
        UPDATE tag_cache
        SET membersJson = :membersJson,
            tagCount = :tagCount,
            updatedAt = :updatedAt
        WHERE ownerUserId = :ownerId AND tagId = :tagId
    """)
    suspend fun updateMembers(ownerId: Long, tagId: Int, membersJson: String, tagCount: Int, updatedAt: Long)

    @Query("""
        UPDATE tag_cache
        SET detailedMembersJson = :detailedMembersJson,
            updatedAt = :updatedAt
        WHERE ownerUserId = :ownerId AND tagId = :tagId
    """)
    /**
     * Passing null sets detailedMembersJson to NULL for this tag.
     */
    suspend fun updateDetailedMembers(ownerId: Long, tagId: Int, detailedMembersJson: String?, updatedAt: Long)

    // ==================== Delete ====================

    @Query("DELETE FROM tag_cache WHERE ownerUserId = :ownerId AND tagId = :tagId")
    suspend fun deleteById(ownerId: Long, tagId: Int)

    @Query("DELETE FROM tag_cache WHERE ownerUserId = :ownerId")
    suspend fun clearByOwner(ownerId: Long)

    /**
     * Runs the same delete as clearByOwner and removes only this owner's rows.
     */
    @Query("DELETE FROM tag_cache WHERE ownerUserId = :ownerId")
    suspend fun clearAll(ownerId: Long)

    /**
     * Filters on cachedAt, not updatedAt, across all owners; rows whose cachedAt equals the
     * threshold survive.
     */
    @Query("DELETE FROM tag_cache WHERE cachedAt < :threshold")
    suspend fun clearExpired(threshold: Long)

    /**
     * Empties the table for every owner.
     */
    @Query("DELETE FROM tag_cache")
    suspend fun deleteAll()
}
