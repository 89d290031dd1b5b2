/*
 * Picks the preview for a group conversation row. If the row's stored latest message type passes
 * the message filter for the owner's group role, the row itself supplies the preview. Otherwise
 * history is paged backwards, 50 messages a page, until a visible message within the row's bounds
 * is found or history ends, which yields the empty preview.
 */
package com.meldatra.openim.bridge

import com.meldatra.core.config.MessageType
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.utils.message.MessageFilter
import com.meldatra.openim.mapper.ConversationMapper
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.enums.ViewType
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.GroupMembersInfo
import io.openim.android.sdk.models.Message
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/** Resolves a group conversation preview from the latest visible message within the row's history bounds. */
object GroupDeparturePreviewBridge {
  internal suspend fun resolve(row: MessageSessionEntity): ConversationPreview {
    // Blank group IDs and rows flagged as not in the group return the empty preview without a
    // network call.
    val groupID = row.groupID?.takeIf { it.isNotBlank() } ?: return ConversationPreview.EMPTY
    if (row.isNotInGroup) return ConversationPreview.EMPTY
    // A response lacking the owner's record throws instead of defaulting the role.
    val member = awaitOpenIM<List<GroupMembersInfo>> {
      OpenIMClient.getInstance().groupManager.getGroupMembersInfo(it, groupID, listOf(row.ownerId))
    }.firstOrNull { it.userID == row.ownerId }
      ?: throw IllegalStateException("Group preview membership unavailable")
    // Map the OpenIM role level to the role value used by the message filter.
    val groupRole = when (member.roleLevel) {
      2, 60 -> 9
      3, 100 -> 10
      else -> 0
    }
    if (MessageFilter.shouldShow(
        row.latestMsgContentType ?: 0,
        row.conversationType,
        groupRole,
      )
    ) {
      return ConversationPreview.from(row)
    }

    var cursor: Message? = null
    coroutineContext.ensureActive()
    var view = awaitOpenIM<AdvancedMessage> {
      OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(
        it,
        row.conversationID,
        cursor,
        50,
        ViewType.Search,
      )
    }
    while (true) {
      if (view.errCode != 0) {
        throw OpenIMException(view.errCode, "Preview history incomplete")
      }
      val messages = view.messageList.orEmpty()
      // Messages are scanned newest first, so the first survivor is the latest visible one.
      // Messages below historyMinSeq (seq 0 is exempt), newer than the row's latest send time, or
      // at that time with seq at or above latestMsgSeq are skipped.
      messages.sortedWith(
        compareByDescending<Message> { it.sendTime }.thenByDescending { it.seq },
      ).forEach { message ->
        if (
          (message.seq > 0L && message.seq < row.historyMinSeq) ||
          message.sendTime > row.latestMsgSendTime ||
          (message.sendTime == row.latestMsgSendTime &&
            row.latestMsgSeq != null && message.seq >= row.latestMsgSeq)
        ) return@forEach
        // Also skipped are status 0 or 4 and up, hidden or invitation notifications, types
        // filtered for this role, and messages whose mapped entity is burn-expired.
        if (
          message.status == 0 || message.status >= 4 ||
          MessageType.isHiddenInternalNotification(message.contentType) ||
          MessageType.isGroupInvitationNotification(message.contentType) ||
          !MessageFilter.shouldShow(
            message.contentType,
            row.conversationType,
            groupRole,
          ) ||
          MessageMapper.toEntity(
            message,
            row.ownerId,
            row.conversationID,
            row.burnDuration,
          ).isBurnExpired
        ) return@forEach
        return ConversationPreview(
          ConversationMapper.extractMessagePreview(message),
          message.contentType,
          message.senderNickname,
          message.sendID,
        )
      }
      if (view.isEnd) return ConversationPreview.EMPTY
      val oldest = messages.minWithOrNull(compareBy<Message> { it.sendTime }.thenBy { it.seq })
      // The next cursor must have a client message ID, differ from the last one and be strictly
      // older by sendTime then seq. For example, cursor (1000, 5) to (1000, 3) advances, while an
      // empty page or a repeat throws instead of looping forever.
      val progressed = !oldest?.clientMsgID.isNullOrBlank() &&
        oldest?.clientMsgID != cursor?.clientMsgID &&
        (cursor == null ||
          compareValuesBy(oldest!!, cursor!!, { it.sendTime }, { it.seq }) < 0)
      if (!progressed) throw IllegalStateException("Preview history cursor did not advance")
      cursor = oldest
      coroutineContext.ensureActive()
      view = awaitOpenIM {
        OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(
          it,
          row.conversationID,
          cursor,
          50,
          ViewType.Search,
        )
      }
    }
  }
}
