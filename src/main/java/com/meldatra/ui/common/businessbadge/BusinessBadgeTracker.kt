package com.meldatra.ui.common.businessbadge

import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Tracks the user ids requested within one lifecycle scope and forwards them to the
 * repository while started, deferring them otherwise.
 */
class BusinessBadgeTracker(
    private val repository: IBusinessBadgeRepository,
    scope: CoroutineScope,
    private val isStarted: () -> Boolean
) {
    /**
     * Insertion-ordered sets drop duplicate ids while keeping the order they were first requested
     * in.
     */
    private val requestedIds = linkedSetOf<String>()
    private val deferredIds = linkedSetOf<String>()
    private var needsRefresh = false

    val visibility: StateFlow<Map<String, Boolean>>
        get() = repository.visibility

    init {
        scope.launch {
            // Re-request the tracked ids whenever the feature becomes enabled while started.
            repository.featureEnabled.drop(1).collect { enabled ->
                if (enabled != true || !isStarted()) return@collect
                // requestedIds also holds ids that were deferred, because request() adds to it
                // before deciding whether to defer.
                if (requestedIds.isNotEmpty()) repository.request(requestedIds.toList())
                if (needsRefresh) repository.refreshOwn()
            }
        }
    }

    /**
     * A null id, or an id the repository has no entry for, counts as not visible.
     */
    fun isVisible(userId: String?): Boolean = userId != null && visibility.value[userId] == true

    fun request(userIds: Collection<String>) {
        if (userIds.isEmpty()) return
        requestedIds.addAll(userIds)
        // Only replaceRequests drains deferredIds.
        if (isStarted()) repository.request(userIds) else deferredIds.addAll(userIds)
    }

    /** Refreshes the own badge now and again whenever the feature is re-enabled. */
    fun markForRefresh() {
        needsRefresh = true
        repository.refreshOwn()
    }

    /**
     * Deferred ids survive the replacement. For example, with deferred {a} and userIds [b], the
     * repository receives [a, b], whether or not the tracker is started.
     */
    fun replaceRequests(userIds: Collection<String>) {
        requestedIds.clear()
        requestedIds.addAll(deferredIds)
        requestedIds.addAll(userIds)
        deferredIds.clear()
        if (requestedIds.isNotEmpty()) repository.request(requestedIds.toList())
    }
}
