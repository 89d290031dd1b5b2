package com.meldatra.core.kickpurge

import com.meldatra.core.repository.contract.IKickPurgeRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Runs "remove member and delete their messages" for the signed-in admin: submits the request
 * under a stored job, follows the server's state (replies, status queries, result events) and
 * tells [listener] each time the state shown to the admin changes.
 *
 * A job's state is "submitting" while a submit is on its way (and after a failed one), otherwise
 * one of the [KickPurgeState] values.
 */
class KickPurgeCoordinator(
    private val repository: IKickPurgeRepository,
    private val jobStore: KickPurgeJobStore,
    private val listener: KickPurgeListener,
    private val currentUserIdProvider: () -> String,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val clock: () -> Long = ClockMillis(),
    private val newRequestId: () -> String = RequestIdGenerator(),
    private val autoQueryDelayMs: Long = AUTO_QUERY_DELAY_MS,
) {
    /** What a tap on "remove member and delete messages" should do for a member. */
    enum class TapAction {
        /** No job, or the last one finished: confirm and start a new one. */
        CONFIRM_NEW,

        /** The last submit failed or the server lost it: confirm and submit it again. */
        CONFIRM_RESUBMIT,

        /** The server is still working on it: ask for its state. */
        QUERY,

        /** A call for this member is already running. */
        NONE,
    }

    private val lock = Any()

    /** owner|group|target keys with a submit or query running. */
    private val inFlight = HashSet<String>()

    fun tap(groupId: String, targetUserId: String): TapAction {
        val owner = currentUserIdProvider()
        if (synchronized(lock) { key(owner, groupId, targetUserId) in inFlight }) return TapAction.NONE
        val job = jobStore.find(owner, groupId, targetUserId) ?: return TapAction.CONFIRM_NEW
        return tapActionFor(job)
    }

    /** The server state of the member's job, or null when there is none (or it is still being submitted). */
    fun kickPurgeState(groupId: String, targetUserId: String): KickPurgeState? =
        jobStore.find(currentUserIdProvider(), groupId, targetUserId)?.let { KickPurgeState.fromValue(it.state) }

    /** True once the server removed the member (the purge finished, fully or partly). */
    fun isKicked(groupId: String, targetUserId: String): Boolean =
        kickPurgeState(groupId, targetUserId).let { it == KickPurgeState.COMPLETED || it == KickPurgeState.INCOMPLETE }

    /** True while the member has an unfinished job the admin can follow up. */
    fun isPurgeAllowed(groupId: String, targetUserId: String): Boolean {
        val job = jobStore.find(currentUserIdProvider(), groupId, targetUserId) ?: return false
        val state = KickPurgeState.fromValue(job.state)
        return state != KickPurgeState.COMPLETED && state != KickPurgeState.REJECTED
    }

    /**
     * Submits the kick-and-purge. A job that can be resubmitted keeps its request id, so the server
     * treats the retry as the same request; otherwise a new job replaces the old one.
     */
    fun purge(groupId: String, targetUserId: String) {
        val owner = currentUserIdProvider()
        if (owner.isBlank() || groupId.isBlank() || targetUserId.isBlank()) {
            listener.onPurgeStarted()
            return
        }
        val k = key(owner, groupId, targetUserId)
        if (!synchronized(lock) { inFlight.add(k) }) return
        val existing = jobStore.find(owner, groupId, targetUserId)
        val job = if (existing != null && tapActionFor(existing) == TapAction.CONFIRM_RESUBMIT) {
            MarkSubmitting().markSubmitting(existing)
        } else {
            KickPurgeJob(
                ownerUserId = owner,
                groupId = groupId,
                targetUserId = targetUserId,
                requestId = newRequestId(),
                state = "submitting",
                createdAt = clock(),
            )
        }
        if (!jobStore.put(job)) {
            synchronized(lock) { inFlight.remove(k) }
            listener.onPurgeStarted()
            return
        }
        scope.launch {
            try {
                val result = repository.submit(groupId, targetUserId, job.requestId)
                settle(owner, job.requestId, result)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.w(e, "KickPurge: submit threw, requestId=%s", job.requestId)
                listener.onPurgeRetry(UNCLASSIFIED_ERR_CODE)
            } finally {
                synchronized(lock) { inFlight.remove(k) }
            }
        }
    }

    /** Asks the server for the state of the member's job. */
    fun query(groupId: String, targetUserId: String) {
        val owner = currentUserIdProvider()
        val job = jobStore.find(owner, groupId, targetUserId) ?: return
        val k = key(owner, groupId, targetUserId)
        if (!synchronized(lock) { inFlight.add(k) }) return
        scope.launch {
            try {
                settle(owner, job.requestId, repository.query(job.requestId))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.w(e, "KickPurge: query threw, requestId=%s", job.requestId)
                listener.onPurgeRetry(UNCLASSIFIED_ERR_CODE)
            } finally {
                synchronized(lock) { inFlight.remove(k) }
            }
        }
    }

    /** A kick-purge result event pushed by the server (custom business message). */
    fun onBusinessMessage(body: String) {
        val outcome = try {
            repository.parseResultEvent(body) ?: return
        } catch (e: Exception) {
            Timber.d("KickPurge: business message is not a kick-purge result")
            return
        }
        val owner = currentUserIdProvider()
        if (owner.isBlank() || jobStore.findByRequestId(owner, outcome.requestId) == null) return
        applyOutcome(owner, outcome, fromSubmit = false)
    }

    private fun settle(owner: String, requestId: String, result: KickPurgeCallResult) {
        // A reply for another user (the account switched meanwhile) is dropped.
        if (currentUserIdProvider() != owner) return
        when (result) {
            is KickPurgeCallResult.Found ->
                if (result.outcome.requestId == requestId) applyOutcome(owner, result.outcome, fromSubmit = true)
                else Timber.w("KickPurge: reply for another request, requestId=%s", requestId)
            KickPurgeCallResult.Missing -> {
                val before = jobStore.findByRequestId(owner, requestId) ?: return
                val after = jobStore.update(owner, requestId, MarkUnknown()) ?: return
                if (before.shownState != after.shownState) listener.onPurgeStateChanged(KickPurgeState.UNKNOWN, 0L)
            }
            is KickPurgeCallResult.Failed -> listener.onPurgeRetry(result.errCode)
        }
    }

    private fun applyOutcome(owner: String, outcome: KickPurgeOutcome, fromSubmit: Boolean) {
        val before = jobStore.findByRequestId(owner, outcome.requestId) ?: return
        // An outcome older than the one already applied is stale.
        if (outcome.revision < before.revision) return
        val shown = outcome.state.value
        val processing = outcome.state == KickPurgeState.PROCESSING
        val transform: (KickPurgeJob) -> KickPurgeJob = when {
            outcome.state == KickPurgeState.UNKNOWN -> ShowWithServerUnknown(outcome, shown, !outcome.retryable)
            fromSubmit -> ShowWithStateAndAutoQuery(outcome, outcome.revision, shown, processing)
            else -> ShowWithState(outcome, outcome.revision, shown)
        }
        val after = jobStore.update(owner, outcome.requestId, transform) ?: return
        if (before.shownState != after.shownState) listener.onPurgeStateChanged(outcome.state, outcome.removedCount)
        // The first PROCESSING reply of a submit schedules one follow-up query.
        if (fromSubmit && processing && !before.autoQueryScheduled && after.autoQueryScheduled) {
            scope.launch {
                delay(autoQueryDelayMs)
                query(after.groupId, after.targetUserId)
            }
        }
    }

    private fun tapActionFor(job: KickPurgeJob): TapAction = when (KickPurgeState.fromValue(job.state)) {
        KickPurgeState.PROCESSING -> TapAction.QUERY
        KickPurgeState.UNKNOWN -> if (job.serverUnknown) TapAction.CONFIRM_RESUBMIT else TapAction.QUERY
        KickPurgeState.INCOMPLETE, null -> TapAction.CONFIRM_RESUBMIT
        KickPurgeState.COMPLETED, KickPurgeState.REJECTED -> TapAction.CONFIRM_NEW
    }

    private fun key(owner: String, groupId: String, targetUserId: String) = "$owner|$groupId|$targetUserId"

    private companion object {
        const val AUTO_QUERY_DELAY_MS = 5_000L
        const val UNCLASSIFIED_ERR_CODE = -1
    }
}
