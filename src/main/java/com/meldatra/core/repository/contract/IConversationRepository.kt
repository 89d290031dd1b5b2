/*
 * Conversation list contract: StateFlows expose sessions, the total unread count and initial-sync
 * progress, and a SharedFlow emits strings for cleared messages. Suspend operations address a
 * session either by the chatSessionId and groupId pair or by a conversation ID string.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.openim.bridge.OpenIMException
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface IConversationRepository {
    fun initializeFlow()
    fun logout()
    fun getMessageSessionsState(): StateFlow<List<MessageSessionEntity>>
    fun getTotalUnreadCount(): StateFlow<Int>
    fun getMessagesClearedFlow(): SharedFlow<String>
    fun getInitialSyncInProgress(): StateFlow<Boolean>
    /**
     * The default delegates straight to fetchChatSessionList, so an implementation only has to
     * supply that method.
     */
    suspend fun refreshFromServer() = fetchChatSessionList()
    suspend fun fetchChatSessionList()
    suspend fun markAsRead(chatSessionId: Long, groupId: Long)
    suspend fun deleteSession(chatSessionId: Long, groupId: Long)
    suspend fun clearConversationNewFlag(conversationID: String)
    /**
     * mentionJson defaults to null, so a draft can be saved without mention data.
     */
    suspend fun saveDraft(chatSessionId: Long, groupId: Long, draft: String, mentionJson: String? = null)
    suspend fun updateIsTop(chatSessionId: Long, groupId: Long, isTop: Int)
    suspend fun updateIsNotDisturb(chatSessionId: Long, groupId: Long, isNotDisturb: Int)
    suspend fun updateBurnAfterReading(chatSessionId: Long, groupId: Long, isEnabled: Boolean, burnDuration: Int)
    /**
     * The result is nullable, so a session may have no burn-after-reading state.
     */
    suspend fun getBurnAfterReadingState(chatSessionId: Long, groupId: Long): com.meldatra.core.repository.contract.BurnAfterReadingState?
    suspend fun markAllAsRead()
    suspend fun updateUnreadCount(chatSessionId: Long, groupId: Long, unreadCount: Long)
    suspend fun getRecentPrivateChatUserIds(limit: Int): List<Long>

    // OpenIM session bridge
    suspend fun getMessageSession(chatSessionId: Long, groupId: Long)
    @Throws(OpenIMException::class)
    suspend fun clearMessageSession(chatSessionId: Long, groupId: Long)
    suspend fun deleteSessionByConvId(conversationID: String)
    suspend fun updateIsTopByConvId(conversationID: String, isTop: Int)
    suspend fun updateUnreadCountByConvId(conversationID: String, unreadCount: Long)
    suspend fun updateIsNotDisturbByConvId(conversationID: String, isNotDisturb: Int)
    fun getMaxDeleteChatIDFromState(chatSessionId: Long, groupId: Long): Long
    suspend fun clearMediaCache()
    suspend fun getMediaCacheSize(): Long
    suspend fun clearAllChatHistoryLocal()
}
