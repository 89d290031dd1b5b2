// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.manager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.answer
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnConversationListener
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.ConversationReq
import io.openim.android.sdk.models.MergeForwardMessagesResult
import io.openim.android.sdk.models.Message
import localserver.AT_ALL_TAG
import localserver.ImServer
import localserver.clearConversation
import localserver.allConversations
import localserver.conversationIDFor
import localserver.mergeForward
import localserver.multipleConversations
import localserver.oneConversation
import localserver.setConversation
import localserver.setDraft

/**
 * In this stub every call with a callback does its work and calls the callback on the caller's
 * thread before returning, because answer runs the block inline. The OpenIM SDK passes the request
 * to its core and calls back later from another thread.
 */
class ConversationManager internal constructor(private val client: OpenIMClient) {
    /** The id an @-mention of everyone carries in its user list. */
    val atAllTag: String
        get() = AT_ALL_TAG

    fun setOnConversationListener(listener: OnConversationListener?) {
        client.session.conversationListener = listener
        if (listener != null) ImServer.syncForListener(client.session)
    }

    /** The conversation id the signed-in user has with a user (1) or a group (3). */
    fun getConversationIDBySessionType(sourceID: String?, sessionType: Int): String =
        conversationIDFor(client.session.userID.orEmpty(), sourceID.orEmpty(), sessionType)

    fun getOneConversation(callback: OnBase<ConversationInfo>?, sourceID: String?, sessionType: Long) = answer(callback) {
        ImServer.oneConversation(client.me(), sourceID.orEmpty(), sessionType.toInt())
    }

    fun getOneConversation(callback: OnBase<ConversationInfo>?, sourceID: String?, sessionType: Int) =
        getOneConversation(callback, sourceID, sessionType.toLong())

    fun getAllConversationList(callback: OnBase<List<ConversationInfo>>?) = answer(callback) {
        ImServer.allConversations(client.me())
    }

    fun clearConversationAndDeleteAllMsg(callback: OnBase<String>?, conversationID: String?) = answer(callback) {
        ImServer.clearConversation(client.me(), conversationID)
        ""
    }

    fun deleteConversationAndDeleteAllMsg(callback: OnBase<String>?, conversationID: String?) = answer(callback) {
        ImServer.clearConversation(client.me(), conversationID, keep = false)
        ""
    }

    fun getMultipleConversation(callback: OnBase<List<ConversationInfo>>?, conversationIDs: List<String>?) = answer(callback) {
        ImServer.multipleConversations(client.me(), conversationIDs)
    }

    fun setConversation(callback: OnBase<String>?, conversationID: String?, req: ConversationReq) = answer(callback) {
        ImServer.setConversation(client.me(), conversationID, req)
        ""
    }

    fun setConversationDraft(callback: OnBase<String>?, conversationID: String?, draft: String?) = answer(callback) {
        ImServer.setDraft(client.me(), conversationID, draft)
        ""
    }

    /** Sends the sources as one chat-history message to the target conversation. */
    fun mergeForwardMessages(
        callback: OnBase<MergeForwardMessagesResult>?, sources: List<Message>?, targetConversationID: String,
        targetConversationType: Int, title: String?, summary: List<String>?,
    ) = answer(callback) {
        ImServer.mergeForward(client.me(), sources, targetConversationID, targetConversationType, title, summary)
    }
}
