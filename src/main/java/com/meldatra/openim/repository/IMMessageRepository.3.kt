package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.bridge.awaitOpenIMWithErrorDetail
import com.meldatra.openim.mapper.ConversationMapper
import com.meldatra.openim.mapper.GroupSlowModeWaitMapper
import com.meldatra.openim.mapper.MessageRateLimitMapper
import com.meldatra.sdk.StringResources
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.ForwardMessagesBySourceIdentitiesResult
import io.openim.android.sdk.models.MergeForwardMessagesResult
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.SearchParams
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * The session is captured at entry and checked again around every SDK call, so a logout, account
 * switch or generation change makes the forward fail instead of reporting results.
 */
class IMMessageRepository : IMessageRepository {

    /**
     * Compared against the value captured when a forward starts; any change in between marks that
     * forward stale.
     */
    private val sessionGeneration = AtomicLong()

    /**
     * Forwards source messages of one conversation to the given users and groups, either one by one
     * or merged into a single chat-history message per target. The login session is checked
     * between the steps so that a stale session never reports results.
     */
    private suspend fun forwardChatSources(
        items: List<ForwardMessageItem>,
        userIDs: List<String>,
        groupIDs: List<String>,
        merge: Boolean
    ): List<ForwardTargetResult> {
        val manager = VChatCore.getOpenIMClientManager()
        check(manager.isLoggedIn) { "Forward session unavailable" }
        val sessionEpoch = manager.sessionEpoch.value
        val owner = getOwnerIdString()
        val generation = sessionGeneration.get()
        // Throws IllegalStateException when the login, owner, session epoch or generation differs
        // from the values captured above.
        fun checkSession() {
            check(manager.isLoggedIn && owner == getOwnerIdString() &&
                sessionEpoch == manager.sessionEpoch.value &&
                generation == sessionGeneration.get()) { "Stale forward session" }
        }

        checkSession()
        require(items.isNotEmpty()) { "No forward sources" }
        // Duplicate (conversation, message) pairs collapse, so a message listed twice is forwarded
        // once.
        val sourceEntries = items.map { item ->
            val id = item.clientMsgID?.takeIf(String::isNotBlank)
                ?: throw IllegalArgumentException("Missing source ID")
            val conv = item.conversationID?.takeIf(String::isNotBlank)
                ?: getConversationID(item.chatSessionID, item.groupID)
            check(!conv.isNullOrBlank()) { "Missing source conversation" }
            conv to id
        }.distinct()
        // Safe because items is non-empty and every item yields a pair or throws.
        val conversationID = sourceEntries.first().first
        // All sources must share one conversation because the lookup takes a single
        // conversationID.
        require(sourceEntries.all { it.first == conversationID }) { "Mixed source conversations" }
        val client = OpenIMClient.getInstance()
        val clientIDToGlobalID = linkedMapOf<Pair<String, Int>, String>()
        // Targets are deduplicated by (ID, type), so an ID repeated in one list is forwarded to
        // once.
        val targets = (forwardChatSourcesTargets(client, clientIDToGlobalID, userIDs, 1) +
            forwardChatSourcesTargets(client, clientIDToGlobalID, groupIDs, 3))
            .distinctBy { it.targetConversationID to it.targetConversationType }
        require(targets.isNotEmpty()) { "No forward targets" }
        val params = SearchParams().apply {
            this.conversationID = conversationID
            clientMsgIDList = ArrayList(sourceEntries.map(Pair<String, String>::second))
        }
        var usedToken = false
        val sourceResults: List<Message> = awaitSyncedSources {
            // Reset on each run of the block so it reports only whether this run reached the
            // lookup.
            usedToken = false
            checkSession()
            if (hasLoadedMessage(conversationID, params, usedToken, manager, owner,
                    sessionEpoch, generation, sourceEntries)) {
                usedToken = true
                checkSession()
                client.advanceMsgManager.findMessageList(arrayListOf(params), ::checkSession)
            } else null
        }
        // No sources found means nothing is forwarded and no target results are returned.
        if (sourceResults.isEmpty()) return emptyList()
        coroutineContext.ensureActive()

        if (merge) {
            val context = VChatCore.getContext()
            val title = context.getString(StringResources.chat_history)
            // The summary covers at most the first three messages. Each preview is capped at 100
            // characters, falls back to the generic message text when blank, and is prefixed with
            // "nickname: " when a nickname is present.
            val summary = sourceResults.take(3).map { message ->
                val content = when (message.contentType) {
                    101 -> message.textElem?.content
                    102 -> context.getString(StringResources.symbol_picture_symbol)
                    103 -> context.getString(StringResources.symbol_audio_symbol)
                    104 -> context.getString(StringResources.symbol_video_symbol)
                    105 -> context.getString(StringResources.symbol_file_symbol)
                    106 -> ConversationMapper.extractMessagePreview(message)
                    107 -> message.mergeElem?.title
                    114 -> message.quoteElem?.text
                    115 -> context.getString(StringResources.symbol_emo_symbol)
                    else -> null
                }.orEmpty().ifBlank {
                    context.getString(StringResources.message) }.take(100)
                listOfNotNull(message.senderNickname?.takeIf(String::isNotBlank), content)
                    .joinToString(": ")
            }
            // The merged path gives one result per target, keyed to the first source message.
            return targets.map { target ->
                coroutineContext.ensureActive()
                checkSession()
                var retryAfterSeconds: Long? = null
                // 0 on success, otherwise the SDK error code of this target
                val code = try {
                    val result = awaitOpenIMWithErrorDetail<MergeForwardMessagesResult>(
                        onSuccess = {
                            checkSession()
                            client.conversationManager.mergeForwardMessages(
                                sourceResults, target.targetConversationID,
                                target.targetConversationType, title, summary)
                        })
                    // This IllegalStateException is not caught below, so it aborts all remaining
                    // targets.
                    check(result.result != null) { "Missing merged forward result" }
                    0
                } catch (e: OpenIMException) {
                    // Only this code aborts the whole batch; every other SDK error is recorded for
                    // the target alone.
                    if (e.errCode == 10000) throw e
                    val rateLimit = MessageRateLimitMapper.fromDetail(e.errCode, e.errDlt)
                    // A rate-limit wait takes precedence over a group slow-mode wait.
                    retryAfterSeconds = rateLimit?.retryAfterSeconds ?:
                        GroupSlowModeWaitMapper.retryAfterSeconds(
                            e.errCode, e.errDlt)
                    e.errCode
                }
                checkSession()
                ForwardTargetResult(isOk = code == 0, errCode = code,
                    sourceClientMsgID = sourceResults.first().getClientMsgID(),
                    sourceSeq = sourceResults.first().getSeq(),
                    targetConversationID = clientIDToGlobalID.getValue(
                        target.targetConversationID to target.targetConversationType),
                    targetClientMsgID = target.targetConversationID,
                    targetConversationType = target.targetConversationType,
                    clientMsgIDsAtSource = sourceResults.map { it.getClientMsgID() },
                    retryAfterSeconds = retryAfterSeconds)
            }
        }

        val response = awaitOpenIM<List<ForwardMessagesBySourceIdentitiesResult>>(onSuccess = {
            checkSession()
            client.advanceMsgManager.forwardMessagesBySourceIdentities(sourceResults, targets)
        })
        checkSession()
        val sourceByID = sourceResults.associateBy { it.clientMsgID }
        // Each source must get exactly one response.
        check(response.size == sourceResults.size &&
            response.map { it.sourceClientMsgID }.toSet() == sourceByID.keys)
        { "Incomplete forward source results" }
        val expectedKeys = targets.map { it.targetConversationID to it.targetConversationType }.toSet()
        val responsesByID = response.associateBy { it.sourceClientMsgID }
        // Responses are reordered to follow the order of sourceResults.
        val orderedResponse = sourceResults.map { responsesByID.getValue(it.clientMsgID) }
        return orderedResponse.flatMap { sourceResponse ->
            check(sourceResponse.sourceSeq == sourceByID.getValue(sourceResponse.sourceClientMsgID).seq)
            { "Mismatched forward source result" }
            val batchID = sourceResponse.batchID
            check(!batchID.isNullOrBlank()) { "Mismatched forward source result" }
            val results = sourceResponse.results.orEmpty()
            // Each source needs exactly one result per target. For example, 2 sources and 3
            // targets give 6 results in total.
            check(results.size == targets.size && results.map {
                it.targetConversationID to it.targetConversationType }.toSet() == expectedKeys) {
                "Incomplete forward target results"
            }
            results.map { targetResult ->
                if (targetResult.isOk) {
                    checkNotNull(targetResult.result) { "Missing successful forward result" }
                }
                // Successful targets never carry a retry delay.
                val retryAfterSeconds = if (targetResult.isOk) null else
                    MessageRateLimitMapper.fromDetail(targetResult.errCode, targetResult.errDlt)
                        ?.retryAfterSeconds ?: GroupSlowModeWaitMapper.retryAfterSeconds(
                            targetResult.errCode, targetResult.errDlt)
                ForwardTargetResult(isOk = targetResult.isOk,
                    errCode = targetResult.errCode,
                    sourceClientMsgID = sourceResponse.sourceClientMsgID,
                    sourceSeq = sourceResponse.sourceSeq,
                    batchID = batchID,
                    targetConversationID = clientIDToGlobalID.getValue(
                        targetResult.targetConversationID to targetResult.targetConversationType),
                    targetClientMsgID = targetResult.targetConversationID,
                    targetConversationType = targetResult.targetConversationType,
                    retryAfterSeconds = retryAfterSeconds) } }
    }

}
