package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.ForwardMessageTarget
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import timber.log.Timber

class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository?
) : IMessageRepository {

    private val sessionGeneration = AtomicLong(0L)
    private val sendStateLock = Any()
    private val suppressedSendIds = mutableSetOf<String>()
    private val burnRevision = AtomicLong(0L)

    private suspend fun getConversationIDBySource(sourceId: String, sessionType: Int): String? {
        val ownerId = getOwnerIdString()
        val generation = sessionGeneration.get()
        // The stamp is taken before the await, so it follows request order rather than completion
        // order.
        val requestStamp = burnRevision.incrementAndGet()
        return try {
            val info = awaitOpenIM<ConversationInfo> { cb ->
                OpenIMClient.getInstance().conversationManager.getOneConversation(
                    cb, sourceId, sessionType.toLong()
                )
            }
            // Drop the result if the session changed while the lookup was running.
            if (ownerId != getOwnerIdString() || generation != sessionGeneration.get()) return null
            rememberBurnDuration(ownerId, info.conversationID, info.burnDuration, requestStamp)
            info.conversationID?.takeIf { it.isNotBlank() }
        } catch (error: Exception) {
            Timber.e(
                error,
                "getConversationIDBySource failed for (sourceId=$sourceId, sessionType=$sessionType)"
            )
            null
        }
    }

    internal suspend fun forwardChatSourcesEligibleSources(
        routeRevalidated: Ref.BooleanRef,
        repository: IMMessageRepository,
        conversationId: String,
        client: OpenIMClient,
        params: SearchParams,
        manager: OpenIMClientManager,
        ownerId: String,
        epoch: Long,
        generation: Long,
        sources: List<Pair<String, String>>
    ): List<Message> {
        // The session is checked under sendStateLock before the search starts, so a search is
        // never issued for an owner or epoch that has already changed.
        val sourceResult = awaitOpenIM<SearchResult> { callback ->
            synchronized(repository.sendStateLock) {
                forwardChatSourcesCheckSession(manager, ownerId, repository, epoch, generation)
            }
            client.messageManager.searchLocalMessages(callback, params)
        }
        // The source conversation's history is refreshed only once per forward.
        if (!routeRevalidated.element) {
            routeRevalidated.element = true
            repository.historyRepository?.refresh(listOf(conversationId))
        }
        val rawById = sourceResult.findResultItems
            .orEmpty()
            .filter { it.conversationID == conversationId }
            .flatMap { it.messageList.orEmpty() }
            .groupBy { it.clientMsgID }
        return synchronized(repository.sendStateLock) {
            // Rechecked after the await, because the session may have changed while the search was
            // suspended.
            forwardChatSourcesCheckSession(manager, ownerId, repository, epoch, generation)
            val eligible = sources.map { source ->
                val rawId = source.second
                // If several results share a clientMsgID, the last one wins. Any missing,
                // suppressed, unreadable or non-matching source fails the whole forward rather
                // than being skipped.
                rawById[rawId]?.last()?.takeIf {
                    rawId !in repository.suppressedSendIds &&
                        it.status == 2 &&
                        repository.rawReadable(it)
                } ?: throw IllegalStateException("Source unavailable")
            }.filter { it.contentType != 108 }
            // All or nothing: one source that is not selectable aborts the forward before any
            // target is used.
            for (raw in eligible) {
                if (!MessageMapper.toEntity(raw, ownerId, conversationId).isSelectableForForward()) {
                    throw IllegalStateException("Source unavailable")
                }
            }
            eligible
        }
    }

    private fun forwardChatSourcesCheckSession(
        manager: OpenIMClientManager,
        ownerId: String,
        repository: IMMessageRepository,
        epoch: Long,
        generation: Long
    ) {
        // A blank owner counts as a changed session.
        if (!manager.isLoggedIn || ownerId.isBlank() || ownerId != repository.getOwnerIdString() ||
            epoch != manager.sessionEpoch.value || generation != repository.sessionGeneration.get()
        ) {
            throw IllegalStateException("Forward session changed")
        }
    }

    private fun forwardChatSourcesTargets(
        client: OpenIMClient,
        sourceBySend: MutableMap<Pair<String, Int>, String>,
        conversationIds: List<String>,
        conversationType: Int
    ): List<ForwardMessageTarget> {
        // Blank and duplicate inputs are dropped before resolving. An empty list yields no
        // targets.
        return conversationIds
            .filter { !it.isBlank() }
            .distinct()
            .map { input ->
                val target = ForwardMessageTarget()
                target.targetConversationID = client.conversationManager
                    .getConversationIDBySessionType(input, conversationType)
                val targetId = target.targetConversationID
                if (targetId == null || targetId.isBlank()) {
                    throw IllegalStateException("Missing target conversation")
                }
                target.targetConversationType = conversationType
                // This maps the resolved target back to the input it came from.
                sourceBySend[target.targetConversationID to conversationType] = input
                target
            }
    }
}
