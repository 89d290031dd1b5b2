/*
 * Records which deleted messages have already been handled, keyed by message, session, group and
 * owner IDs, so that callers can skip repeats. Records age out by their processedAt timestamp or
 * are wiped all at once.
 */
package com.meldatra.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.meldatra.core.database.entity.ProcessedDeletedMessageEntity

@Dao
interface ProcessedDeletedMessageDao {
    /**
     * 检查消息是否已处理
     */
    @Query("""
        SELECT EXISTS(
            SELECT 1 FROM processed_deleted_messages
            WHERE clientMsgID = :messageId
                AND sessionID = :sessionId
                AND groupID = :groupId
                AND ownerUserID = :ownerId
        )
    """)
    /**
     * Returns true only when all four IDs match one row; EXISTS stops at the first match, so
     * duplicate rows do not change the result.
     */
    suspend fun isProcessed(
        messageId: Long,
        sessionId: Long,
        groupId: Long,
        ownerId: Long,
    ): Boolean

    /**
     * 批量插入处理记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(messages: List<ProcessedDeletedMessageEntity>)

    /**
     * 获取已处理的消息ID列表（用于批量检查）
     */
    @Query("""
        SELECT clientMsgID FROM processed_deleted_messages
        WHERE sessionID = :sessionId
            AND groupID = :groupId
            AND ownerUserID = :ownerId
    """)
    /**
     * Returns every handled message ID for one session, group and owner, so a batch can be checked
     * in memory instead of calling isProcessed once per message.
     */
    suspend fun getProcessedIds(
        sessionId: Long,
        groupId: Long,
        ownerId: Long,
    ): List<Long>

    /**
     * 清理过期记录
     */
    @Query("""
        DELETE FROM processed_deleted_messages
        WHERE processedAt < :cutoffTime
    """)
    /**
     * Deletes rows strictly older than cutoffTime; a row stamped exactly at the cutoff is kept.
     */
    suspend fun cleanupOldRecords(cutoffTime: Long)

    /**
     * 清空所有记录
     */
    @Query("DELETE FROM processed_deleted_messages")
    suspend fun deleteAll()
}
