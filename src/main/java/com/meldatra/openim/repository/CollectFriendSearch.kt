/*
 * Searches friends by keyword through the OpenIM SDK and emits one list of FriendEntity rows into
 * the receiving collector. An OpenIMException or any other non-cancellation error is logged and
 * produces an empty list, so exactly one emission happens unless the coroutine is cancelled.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.FriendMapper
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber
import java.util.concurrent.CancellationException

internal suspend fun FlowCollector<List<FriendEntity>>.collectFriendSearch(keyword: String) {
    var entities: List<FriendEntity> = emptyList()
    try {
        val result = awaitOpenIM(FriendSearchRequest(keyword))
        val currentUserId = VChatCore.openIMClientManager.currentUserID
        // mapNotNull drops any friend info for which the mapper returns null.
        entities = result.mapNotNull { info -> FriendMapper.friendInfoToEntity(info, currentUserId) }
        Timber.d("IMFriendRepository: searchFriends keyword=%s, size=%d", keyword, entities.size)
    } catch (e: OpenIMException) {
        Timber.e(e, "IMFriendRepository: searchFriends failed: code=${e.errCode}")
        entities = emptyList()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.e(e, "IMFriendRepository: searchFriends unexpected error")
        entities = emptyList()
    }
    emit(entities)
}
