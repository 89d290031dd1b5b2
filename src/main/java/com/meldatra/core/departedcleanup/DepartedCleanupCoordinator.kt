package com.meldatra.core.departedcleanup

import com.meldatra.core.departedcleanup.DepartedCleanupIntentStore.Claim
import com.meldatra.core.repository.contract.IDepartedCleanupRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Confirms the cleanup of messages left behind by a departed member through a stored intent, resending a new request when the
 * one on record is an old operation, and reports the outcome to the sink.
 *
 * confirm() captures the epoch and session key once at entry; the running work re-checks them before sending a request and
 * before reporting. [advanceEpoch] turns confirmations that are still running into no-ops at those points.
 */
class DepartedCleanupCoordinator(
    private val repository: IDepartedCleanupRepository,
    private val intentStore: DepartedCleanupIntentStore,
    private val sink: DepartedCleanupListener,
    private val currentUserId: () -> String,
    private val sessionEpoch: () -> String,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val newRequestId: () -> String = { UUID.randomUUID().toString() },
) {
    /**
     * Result of resolving a single [DepartedCleanupResult] into the action taken on the intent.
     */
    sealed interface Outcome {
        /** Server accepted; remove the intent and report deleted. */
        data object Accepted : Outcome

        /** Server returned 10012; mark the intent accepted-pending. */
        data object AcceptedPending : Outcome

        /** Cannot confirm success or known failure; leave the intent as is. */
        data object Unconfirmed : Outcome

        /** Confirmed failure; remove the intent and report rejected. */
        data object Rejected : Outcome

        /** errCode 10301 — remove the intent and stop capability checks for the current session. */
        data object Unsupported : Outcome

        /** errCode 1241 — remove the intent and emit the group on [events]. */
        data object Rejoined : Outcome

        /** errCode 1240 — remove the intent and cache the group's capability as false. */
        data object ActorIneligible : Outcome

        /** Unmapped errCode — report it to the sink as progress. */
        data class Other(val errCode: Int) : Outcome
    }

    private val lock = Any()

    /** Cached capability per session key (userId|sessionEpoch) and group. */
    private val receiptCapabilities = HashMap<String, Boolean>()

    /** Session/group keys whose capability request is currently running, to suppress repeated requests. */
    private val refreshing = HashSet<String>()

    /** Session keys for which the backend reported "not supported" — stops further capability checks for that session. */
    private val refusedGroups = HashSet<String>()

    /** (userId, groupId, targetUserId) triples whose confirm() is currently running, so duplicates are skipped. */
    private val inFlight = HashSet<String>()

    /** Emits the groupId of a target that rejoined. */
    private val mutableEvents = MutableSharedFlow<String>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    // tryEmit never suspends. Past 8 undelivered group ids, the oldest are dropped.
    val events: SharedFlow<String> = mutableEvents.asSharedFlow()

    /** The groups of departed members who rejoined, as the room collects them. */
    fun cleanupEvents(): SharedFlow<String> = events

    private var epoch = 0L

    // This clears no cache. It only makes running confirms skip sending and reporting.
    fun advanceEpoch() { synchronized(lock) { epoch++ } }
    // Returns false with no user, with a refused session, or when the capability is unknown or
    // false.
    fun hasCapability(groupId: String): Boolean =
        synchronized(lock) { currentSessionKey()?.let { it !in refusedGroups && receiptCapabilities[pairKey(it, groupId)] == true } ?: false }

    /**
     * The room's member roster of [groupId] is confirmed, so a sender missing from it has left: asks the server whether
     * this user may clean up after departed members there ([recheck] asks again after a cached refusal).
     */
    fun onDeparted(groupId: String, recheck: Boolean) = refreshCapability(groupId, force = recheck)

    /** Departed-member cleanup is open in [groupId]: a confirmed roster was reported and the server allowed it this session. */
    fun isDeparted(groupId: String): Boolean = hasCapability(groupId)

    fun refreshCapability(groupId: String, force: Boolean) {
        if (groupId.isBlank()) return
        val sessionKey = currentSessionKey() ?: return
        val key = pairKey(sessionKey, groupId)
        synchronized(lock) {
            if (sessionKey in refusedGroups) return
            // A cached true is never refreshed. A cached false is refreshed only with force. An
            // unknown value is always fetched.
            when (receiptCapabilities[key]) { true -> return; false -> if (!force) return; else -> Unit }
            // Only one request runs per session and group. The finally block clears the mark even
            // when getCapability throws.
            if (!refreshing.add(key)) return
        }
        scope.launch {
            try {
                val capability = repository.getCapability(groupId)
                synchronized(lock) {
                    // A reply that arrives after the session key changed is dropped, so it cannot
                    // fill the new session's cache.
                    if (currentSessionKey() != sessionKey) return@launch
                    when (capability) {
                        is CapabilityResult.Allowed -> receiptCapabilities[key] = capability.allowed
                        is CapabilityResult.CapabilityError -> if (capability.errCode == ERR_UNSUPPORTED) receiptCapabilities[key] = false
                    }
                }
                Timber.d("DepartedCleanup: capability group=%s result=%s", groupId, capability)
            } finally { synchronized(lock) { refreshing.remove(key) } }
        }
    }

    /** Captures the epoch at entry; runs the network confirm and post-result UI report on the supplied scope. */
    fun confirm(groupId: String, targetUserId: String, seq: Long) {
        // Inputs, session key and epoch are captured before launching, so an advanceEpoch() or
        // login change that happens before the coroutine starts still turns this run into a no-op.
        val userId = currentUserId(); val sessionKey = currentSessionKey(); val startEpoch = synchronized(lock) { epoch }
        scope.launch {
            if (userId.isBlank() || sessionKey == null || groupId.isBlank() || targetUserId.isBlank()) { sink.onStart(); return@launch }
            if (!isCurrentSession(sessionKey, startEpoch)) { Timber.i("DepartedCleanup: login changed before the request was sent, nothing sent"); return@launch }
            val key = tripleKey(userId, groupId, targetUserId)
            // A confirm for the same user, group and target is already running; this call returns
            // without any sink callback.
            if (!synchronized(lock) { inFlight.add(key) }) return@launch
            try {
                val claim = intentStore.claim(userId, groupId, targetUserId, newRequestId) ?: run { sink.onStart(); return@launch }
                if (!isCurrentSession(sessionKey, startEpoch)) return@launch
                var attemptedClaim = claim; var result = repository.purge(groupId, targetUserId, attemptedClaim.intent.requestId)
                // Replay path: an acceptance that does not cover seq, or 10002 for an intent in state "unknown", means the old requestId is stale.
                if (attemptedClaim.replay && needsResend(result, attemptedClaim.intent, seq)) {
                    // The stale intent is removed before the session re-check, so it is gone even
                    // when no new request follows.
                    intentStore.remove(userId, attemptedClaim.intent.requestId)
                    if (!isCurrentSession(sessionKey, startEpoch)) { Timber.i("DepartedCleanup: old operation settled after the login changed, no new request; requestId=%s", claim.intent.requestId); return@launch }
                    Timber.i("DepartedCleanup: request on record is an old operation, sending a new one; requestId=%s", claim.intent.requestId)
                    // The second result is not passed through needsResend, so each confirm resends
                    // at most once.
                    attemptedClaim = intentStore.claim(userId, groupId, targetUserId, newRequestId) ?: run { sink.onStart(); return@launch }; result = repository.purge(groupId, targetUserId, attemptedClaim.intent.requestId)
                }
                val outcome = resolveOutcome(result, attemptedClaim, seq)
                Timber.d("DepartedCleanup: outcome=%s replay=%s state=%s requestId=%s", outcome, attemptedClaim.replay, attemptedClaim.intent.state, attemptedClaim.intent.requestId)
                // Store side effects in settleOutcome run even if the session changed meanwhile;
                // only the sink callback is gated on the current session and epoch.
                val settle = settleOutcome(userId, sessionKey, attemptedClaim.intent, outcome)
                if (settle != null && isCurrentSession(sessionKey, startEpoch)) settle()
            } finally { synchronized(lock) { inFlight.remove(key) } }
        }
    }

    /** Resolve [result] into a single [Outcome]. Accepted needs a matching requestId and upperSeq ≥ seq; otherwise Unconfirmed. */
    private fun resolveOutcome(result: DepartedCleanupResult, claim: Claim, seq: Long): Outcome = when (result) {
        is DepartedCleanupResult.Accepted -> {
            // Both checks must pass. For example, upperSeq 40 with seq 42 gives Unconfirmed even
            // when the requestId matches.
            if (result.acceptance.requestId == claim.intent.requestId && result.acceptance.upperSeq >= seq) Outcome.Accepted
            else { Timber.w("DepartedCleanup: acceptance does not cover the message, upperSeq=%d seq=%d requestId=%s", result.acceptance.upperSeq, seq, claim.intent.requestId); Outcome.Unconfirmed }
        }
        is DepartedCleanupResult.Failure -> when (result.errCode) {
            // The single codes are matched before the set lookups, so a code in both places
            // resolves to its own outcome.
            ERR_REJOINED -> Outcome.Rejoined
            ERR_ACTOR_INELIGIBLE -> Outcome.ActorIneligible
            ERR_ACCEPTED_PENDING -> { logReceipt(result.detail, claim); Outcome.AcceptedPending }
            // 10002 means Rejected only for a replayed intent. For a fresh claim it is reported to
            // the sink as progress.
            ERR_ACTIVE_PURGE -> if (claim.replay) Outcome.Rejected else Outcome.Other(result.errCode)
            ERR_UNSUPPORTED -> Outcome.Unsupported
            in EXPLICIT_REJECTED -> Outcome.Rejected
            in QUIESCENT_ERRORS -> Outcome.Unconfirmed
            else -> Outcome.Other(result.errCode)
        }
        DepartedCleanupResult.Unconfirmed -> Outcome.Unconfirmed
    }

    private fun logReceipt(receipt: String, claim: Claim) {
        // This plain substring match on the receipt text only picks the log wording and never
        // changes the outcome.
        val matches = receipt.contains("\"requestID\":\"${claim.intent.requestId}\"")
        Timber.i("DepartedCleanup: accepted, local protection pending; receipt=%s requestId=%s", if (receipt.isBlank()) "missing" else if (matches) "matches" else "differs", claim.intent.requestId)
    }

    /** Whether the result shows that the request that was actually sent represents an old operation, so a new request has to be sent. */
    private fun needsResend(result: DepartedCleanupResult, intent: DepartedCleanupIntent, seq: Long): Boolean = when (result) {
        is DepartedCleanupResult.Accepted -> result.acceptance.upperSeq < seq
        is DepartedCleanupResult.Failure -> result.errCode == ERR_ACTIVE_PURGE && intent.state == "unknown"
        DepartedCleanupResult.Unconfirmed -> false
    }

    /**
     * Apply the store side effect for [outcome] and return a closure that emits the corresponding sink callback. Returns
     * null for AcceptedPending and for a refusal of an intent that is already accepted-pending. The caller is responsible
     * for epoch-checking before invoking the closure.
     */
    private fun settleOutcome(payloadUser: String, sessionKey: String, intent: DepartedCleanupIntent, outcome: Outcome): (() -> Unit)? {
        // This is read from the intent as claimed, not re-read from the store.
        val pending = intent.state == "accepted_pending"
        return when (outcome) {
            Outcome.Accepted -> { intentStore.remove(payloadUser, intent.requestId); { sink.onResult(DepartedCleanupFeedback.DELETED) } }
            // The intent is kept and marked, and no sink callback follows.
            Outcome.AcceptedPending -> { intentStore.markAcceptedPending(payloadUser, intent.requestId); null }
            // The intent stays in the store, so a later confirm for the same target replays its
            // requestId.
            Outcome.Unconfirmed -> { { sink.onResult(DepartedCleanupFeedback.UNCONFIRMED) } }
            Outcome.Rejected -> settleRefusal(pending, intent, payloadUser, DepartedCleanupFeedback.REJECTED)
            Outcome.Rejoined -> settleRefusal(pending, intent, payloadUser, DepartedCleanupFeedback.REJOINED) { mutableEvents.tryEmit(intent.groupId) }
            // This is keyed by session, not group, so one unsupported reply makes hasCapability
            // false for every group until the session key changes.
            Outcome.Unsupported -> { synchronized(lock) { refusedGroups.add(sessionKey) }; settleRefusal(pending, intent, payloadUser, DepartedCleanupFeedback.REJECTED) }
            Outcome.ActorIneligible -> settleRefusal(pending, intent, payloadUser, DepartedCleanupFeedback.REJECTED) {
                // This runs only when the intent was not already accepted-pending, because
                // settleRefusal returns before afterRemove in that case.
                synchronized(lock) { receiptCapabilities[pairKey(sessionKey, intent.groupId)] = false }
            }
            is Outcome.Other -> { { sink.onProgress(outcome.errCode) } }
        }
    }

    private fun pairKey(sessionKey: String, groupId: String): String = "$sessionKey|$groupId"
    private fun tripleKey(userId: String, groupId: String, targetUserId: String): String = "$userId|$groupId|$targetUserId"
    /** userId|sessionEpoch, or null when userId is blank. */
    private fun currentSessionKey(): String? = currentUserId().takeIf { it.isNotBlank() }?.let { "$it|${sessionEpoch()}" }
    // Both must hold. The epoch covers advanceEpoch(), and the key covers a user or sessionEpoch
    // change.
    private fun isCurrentSession(sessionKey: String, startEpoch: Long): Boolean = synchronized(lock) { epoch == startEpoch } && currentSessionKey() == sessionKey

    /** See [settleOutcome] for the callback-to-emit contract. */
    private fun settleRefusal(pending: Boolean, intent: DepartedCleanupIntent, payloadUser: String, feedback: DepartedCleanupFeedback, afterRemove: () -> Unit = {}): (() -> Unit)? {
        // A refusal that arrives after acceptance keeps the intent, and the sink is told nothing.
        if (pending) { Timber.w("DepartedCleanup: refusal after acceptance ignored, requestId=%s", intent.requestId); return null }
        intentStore.remove(payloadUser, intent.requestId); afterRemove(); return { sink.onResult(feedback) }
    }

    companion object {
        private const val ERR_ACTOR_INELIGIBLE = 1240
        private const val ERR_REJOINED = 1241
        private const val ERR_ACTIVE_PURGE = 10002
        private const val ERR_ACCEPTED_PENDING = 10012
        private const val ERR_UNSUPPORTED = 10301
        /** Errors resolved as a confirmed rejection. */
        private val EXPLICIT_REJECTED = setOf(1001, 1002, 1242, 1243)
        /** Errors that leave the outcome unconfirmed; the intent stays unchanged. */
        private val QUIESCENT_ERRORS = setOf(10000, 10001, 10003, 10010, -1)
    }
}
