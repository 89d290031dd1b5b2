/*
 * Saves a chat message to the user's collection through the view model's collect repository, then
 * reports the outcome on the view model's _collectStatus flow. The source conversation name sent
 * with it comes from a chain of fallbacks that differs between group and one-to-one chats. Any
 * other exception becomes an ErrorResult built from the mapped app error, while cancellation is
 * rethrown.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.openim.mapper.CollectMapper
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.error.toAppError
import com.meldatra.ui.utils.ConversationDisplayName
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * 收藏消息
 */
internal suspend fun collectMessage(
    messageEntity: ChatMessageEntity,
    viewModel: BaseChatViewModel
) {
    try {
        val conversationID = messageEntity.conversationID
        // 以 "sg_" 開頭的會話類型為 3，其餘為 1
        val conversationType = if (conversationID.startsWith("sg_")) 3 else 1
        // This is a var because the fallback steps below may replace the first choice.
        var displayNameValue: String
        if (viewModel.isGroupChat()) {
            // Group chats prefer a non-blank group name, then the session's showName. A blank
            // showName is not caught by the elvis chain, so the check below handles it. For
            // example, groupName "" and showName null give "", and the sender nickname is used
            // instead.
            displayNameValue = viewModel._groupInfo.value?.groupData?.groupName?.takeIf { it.isNotBlank() }
                ?: viewModel.messageSessionInfo.value?.showName
                ?: ""
            if (displayNameValue.isBlank()) {
                displayNameValue = messageEntity.senderNickname ?: ""
            }
        } else {
            // One-to-one chats pass type 1, the session showName, the cached friend nickname for
            // roomSessionId and an empty default to the resolver. The fallbacks below run only
            // when its result is blank.
            displayNameValue = ConversationDisplayName.resolveDisplayNameOrDefault(
                1,
                viewModel.messageSessionInfo.value?.showName,
                viewModel.friendCacheService.getFriend(viewModel.roomSessionId)?.nickname,
                ""
            )
            if (displayNameValue.isBlank()) {
                displayNameValue = messageEntity.senderNickname ?: ""
            }
            if (displayNameValue.isBlank()) {
                // Only the one-to-one branch ends with the localized unknown-user string, so a
                // group chat can still send a blank name.
                displayNameValue = VChatCore.getContext().getString(StringResources.conversation_unknown_user)
            }
        }

        // 使用 repository 收藏消息
        viewModel.collectRepository.addCollect(
            contentType = messageEntity.contentType,
            content = CollectMapper.buildElemJson(messageEntity),
            sourceConversationID = messageEntity.conversationID,
            sourceConversationType = conversationType,
            sourceConversationName = displayNameValue,
            sourceSenderID = messageEntity.sendID,
            sourceSenderNickname = messageEntity.senderNickname ?: "",
            ex = messageEntity.ex ?: ""
        )
        // Success is emitted only after addCollect returns without throwing.
        viewModel._collectStatus.emit(DataResult.SuccessResult(Unit))
    } catch (e: Exception) {
        // Rethrowing lets the coroutine stop instead of reporting the cancellation as a failed
        // collect.
        if (e is CancellationException) throw e
        val appError = e.toAppError()
        viewModel._collectStatus.emit(
            DataResult.ErrorResult(appError.errMsg, errCode = appError.errCode, source = appError.source, uiError = appError)
        )
        // The error is logged at debug level after it has been emitted to the UI.
        Timber.d(e, "收藏消息時發生異常")
    }
}
