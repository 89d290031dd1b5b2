/*
 * Turns a tap on a business card into a single CardClickResult emitted on _cardClickResult. The
 * user-info lookup and the disabled-status check run in parallel, and both results are read only
 * after both finish. If cardClickRevision or the friend-request session changed during the wait,
 * the outcome is dropped. Otherwise the disabled check decides first, and user info is used only
 * for a user who is not disabled.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.CardVirtualId
import com.meldatra.core.entity.kotlin.FriendRequestSession
import com.meldatra.openim.bridge.ChatPortalException
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.currentFriendRequestSession
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.room.BaseChatViewModel.CardClickResult
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** 处理名片点击：并发拉取用户信息与封禁状态，再发射点击结果。 */
internal suspend fun BaseChatViewModel.resolveCardClick(
    revision: Long,
    session: FriendRequestSession?,
    userId: String, entity: ChatMessageEntity,
) {
    // coroutineScope keeps both async lookups inside this call, so neither outlives the function.
    coroutineScope {
        val usersInfoDeferred = async { fetchUsersInfo(userId) }
        val disabledDeferred = async { fetchDisabledStatus(userId) }
        val disabledResult = disabledDeferred.await()
        val usersResult = usersInfoDeferred.await()
        // 丢弃过期结果（revision/session 与当前不符则整包丢弃）
        if (revision != cardClickRevision || session != currentFriendRequestSession()) return@coroutineScope
        val disabledResponse = disabledResult.getOrNull()
        // A null response means the call threw, and a nonzero errCode means the server refused;
        // either case yields VerifyFailed.
        if (disabledResponse == null || disabledResponse.errCode != 0) {
            // The response's code comes first, then a ChatPortalException's code, else -1; a plain
            // network exception gives -1.
            val errCode = disabledResponse?.errCode
                ?: (disabledResult.exceptionOrNull() as? ChatPortalException)?.errCode ?: -1
            _cardClickResult.tryEmit(
                CardClickResult.VerifyFailed(errCode, ErrSource.CHAT_PORTAL),
            )
            return@coroutineScope
        }
        // Missing data counts as no disabled users.
        val disabledUserIDs = disabledResponse.data?.disabledUserIDs ?: emptyList()
        if (disabledUserIDs.contains(userId)) {
            _cardClickResult.tryEmit(CardClickResult.Idle) // 用户已被封禁
        } else {
            // A successful lookup whose list lacks this userID still leads to LoadFailed, with -1
            // as its code.
            val userInfo = usersResult.getOrNull()?.firstOrNull { it.userID == userId }
            if (userInfo == null) {
                val errCode = (usersResult.exceptionOrNull() as? OpenIMException)?.errCode ?: -1
                _cardClickResult.tryEmit(
                    CardClickResult.LoadFailed(errCode, ErrSource.OPENIM_SDK),
                )
            } else {
                val cardExtra = entity.cardElem?.ex
                // An absent or undecodable card extra gives an empty virtual id instead of
                // failing.
                val currentVirtualId = CardVirtualId.decode(cardExtra) ?: ""
                _cardClickResult.tryEmit(
                    CardClickResult.Success(
                        userID = userId,
                        nickname = userInfo.nickname,
                        faceURL = userInfo.faceURL,
                        virtualId = currentVirtualId,
                        conversationId = entity.conversationID,
                        seq = entity.seq,
                        session = session,
                    ),
                )
            }
        }
    }
}
