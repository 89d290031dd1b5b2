/*
 * Caches badge visibility per user for the current viewer scope and publishes it as a map through
 * a state flow. Callers queue IDs, and a job delayed by 300 ms flushes the pending set into
 * batches of up to 100 IDs. Each batch runs in its own coroutine under a two-permit semaphore. One
 * lock guards all mutable state. Each batch captures the generation and scope key at flush time,
 * and its result is dropped if either has changed, the viewer's key differs or the feature is off.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.BusinessBadgeResult
import com.meldatra.core.repository.contract.BusinessBadgeViewer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import timber.log.Timber

/**
 * 徽标可见性查询缓存，与展示逻辑分离：可见性由 [visibility] 独立流承载。
 *
 * - 300ms 防抖合批；最大并发批次 2；每批最多 100 个 ID。
 * - 并发防护：`generation + inFlight + batchSerial`，过期结果丢弃。
 */
internal class BusinessBadgeCache(
    private val scope: CoroutineScope,
    private val featureEnabled: StateFlow<Boolean>,
    private val viewer: () -> BusinessBadgeViewer?,
    private val query: suspend (List<String>) -> BusinessBadgeResult<Map<String, Boolean>>,
    private val nowMs: () -> Long,
) {

    /**
     * latestBatch holds the serial of the newest batch carrying this ID, so an older overlapping
     * batch cannot clear inFlight or overwrite the value.
     */
    private class Entry {
        var visible: Boolean? = null
        var fetchedAtMs: Long = 0L
        var stale: Boolean = false
        var failedAtMs: Long? = null
        var inFlight: Boolean = false
        var latestBatch: Long = 0L
    }

    /**
     * Only feeds the debug counts logged in flush.
     */
    private enum class Reason { MISSING, STALE, RETRY, OWN }

    private class Batch(val ids: List<String>, val serial: Long)

    private val lock = Any()
    private val byUserID = HashMap<String, Entry>()
    /**
     * Keys are unique, so repeated requests within one delay window collapse into a single query
     * while request order is kept.
     */
    private val pending = LinkedHashMap<String, Reason>()
    private val permits = Semaphore(MAX_CONCURRENT_BATCHES)

    private var scopeKey: String? = null
    private var generation: Long = 0
    private var batchSerial: Long = 0
    private var flushJob: Job? = null

    private val _visibility = MutableStateFlow<Map<String, Boolean>>(emptyMap())

    /** 按 userID 的徽标可见性；开关关闭时为空。 */
    val visibility: StateFlow<Map<String, Boolean>> = _visibility.asStateFlow()

    /**
     * Each false emission wipes the cache, and the generation bump also voids batches already
     * launched.
     */
    init {
        scope.launch {
            featureEnabled.collect { enabled ->
                if (!enabled) synchronized(lock) { resetLocked() }
            }
        }
    }

    fun request(userIDs: Collection<String>) {
        enqueue(validIDs(userIDs), force = false)
    }

    /**
     * force skips the cooldown, in-flight and freshness checks, so the viewer's own entry is
     * queried again.
     */
    fun refreshOwn() {
        val userID = viewer()?.userID ?: return
        enqueue(validIDs(listOf(userID)), force = true)
    }

    /**
     * Only flags entries; a later request requeues them once STALE_FLOOR_MS has passed since their
     * last success.
     */
    fun markStale() {
        synchronized(lock) { byUserID.values.forEach { it.stale = true } }
    }

    fun clear() {
        synchronized(lock) {
            // With the key nulled, the next enqueue resets again and adopts the viewer's current
            // key.
            scopeKey = null
            resetLocked()
        }
    }

    private fun enqueue(ids: List<String>, force: Boolean) {
        if (ids.isEmpty()) return
        synchronized(lock) {
            // May adopt a new scope key, dropping all state first.
            if (!featureEnabled.value || !syncScopeLocked()) return
            val now = nowMs()
            for (id in ids) {
                // Queued IDs are not re-evaluated, but a forced call upgrades them to OWN.
                if (pending.containsKey(id)) {
                    if (force) pending[id] = Reason.OWN
                    continue
                }
                val reason = reasonLocked(id, now, force) ?: continue
                pending[id] = reason
            }
            if (pending.isEmpty()) return
            // IDs added during the window join the running delay instead of restarting it.
            if (flushJob?.isActive != true) {
                flushJob = scope.launch {
                    delay(COALESCE_MS)
                    flush()
                }
            }
        }
    }

    private fun flush() {
        val batches: List<Batch>
        val gen: Long
        val sk: String
        synchronized(lock) {
            flushJob = null
            // Returns early if clear ran between scheduling and now.
            sk = scopeKey ?: return
            if (pending.isEmpty()) return
            gen = generation
            val stats = pending.values.groupingBy { it }.eachCount()
            batches = buildList {
                // 每次查询最多 100 个 ID
                for (chunk in pending.keys.toList().chunked(100)) {
                    // Example: 250 pending IDs become chunks of 100, 100 and 50 with three
                    // consecutive serials.
                    val serial = ++batchSerial
                    for (id in chunk) {
                        byUserID.getOrPut(id) { Entry() }.apply {
                            inFlight = true
                            latestBatch = serial
                        }
                    }
                    add(Batch(chunk, serial))
                }
            }
            pending.clear()
            Timber.tag(TAG).d(
                "queue ids=%d batches=%d missing=%d stale=%d retry=%d own=%d",
                batches.sumOf { it.ids.size }, batches.size,
                stats[Reason.MISSING] ?: 0, stats[Reason.STALE] ?: 0,
                stats[Reason.RETRY] ?: 0, stats[Reason.OWN] ?: 0,
            )
        }
        for (batch in batches) {
            scope.launch {
                permits.withPermit {
                    // Checked again after waiting for a permit, because a reset may have happened
                    // meanwhile; a dropped batch still releases its inFlight flags.
                    val current = synchronized(lock) {
                        isCurrentLocked(gen, sk).also { if (!it) releaseLocked(batch) }
                    }
                    if (!current) return@launch
                    Timber.tag(TAG).d("send batch ids=%d", batch.ids.size)
                    // Runs outside the lock so other calls are not blocked during the query.
                    val result = query(batch.ids)
                    synchronized(lock) { applyLocked(gen, sk, batch, result) }
                }
            }
        }
    }

    private fun applyLocked(
        gen: Long,
        sk: String,
        batch: Batch,
        result: BusinessBadgeResult<Map<String, Boolean>>,
    ) {
        if (!isCurrentLocked(gen, sk)) {
            releaseLocked(batch)
            return
        }
        val now = nowMs()
        for (id in batch.ids) {
            // Skips IDs claimed by a newer batch or removed by a reset.
            val entry = byUserID[id]?.takeIf { it.latestBatch == batch.serial } ?: continue
            entry.inFlight = false
            when (result) {
                is BusinessBadgeResult.Success -> {
                    // IDs absent from a successful response count as not visible.
                    entry.visible = result.value[id] ?: false
                    entry.fetchedAtMs = now
                    entry.stale = false
                    entry.failedAtMs = null
                }
                is BusinessBadgeResult.Failure -> entry.failedAtMs = now // 保留旧结果
            }
        }
        if (result is BusinessBadgeResult.Failure) {
            Timber.tag(TAG).w("query failed errCode=%d ids=%d", result.errCode, batch.ids.size)
        }
        publishLocked()
    }

    private fun isCurrentLocked(gen: Long, sk: String): Boolean =
        gen == generation && sk == scopeKey && viewer()?.scopeKey == sk && featureEnabled.value

    private fun publishLocked() {
        // Entries with no known value, such as a failed first lookup, are left out.
        _visibility.value = when {
            !featureEnabled.value -> emptyMap()
            else -> byUserID.mapNotNull { (id, entry) -> entry.visible?.let { id to it } }.toMap()
        }
    }

    /**
     * Null means no query is needed. Example: an entry that failed 30 s ago returns null under the
     * 60 s cooldown.
     */
    private fun reasonLocked(id: String, now: Long, force: Boolean): Reason? {
        if (force) return Reason.OWN
        val entry = byUserID[id] ?: return Reason.MISSING
        if (entry.inFlight) return null
        entry.failedAtMs?.let { if (now - it < FAILURE_COOLDOWN_MS) return null }
        return when {
            entry.visible == null -> Reason.RETRY
            // Example: an entry fetched at 0 and marked stale at 5 min is queued only from 10 min
            // on.
            entry.stale && now - entry.fetchedAtMs >= STALE_FLOOR_MS -> Reason.STALE
            else -> null
        }
    }

    private fun releaseLocked(batch: Batch) {
        for (id in batch.ids) {
            val entry = byUserID[id]?.takeIf { it.latestBatch == batch.serial } ?: continue
            entry.inFlight = false
        }
    }

    private fun resetLocked() {
        byUserID.clear()
        pending.clear()
        flushJob?.cancel()
        flushJob = null
        // Makes every batch captured earlier fail isCurrentLocked.
        generation += 1
        publishLocked()
    }

    private fun syncScopeLocked(): Boolean {
        // Without a viewer or scope key nothing is queued and existing state is kept.
        val sk = (viewer() ?: return false).scopeKey ?: return false
        if (sk != scopeKey) {
            resetLocked()
            scopeKey = sk
        }
        return true
    }

    /**
     * Drops blank IDs and IDs longer than 128 characters.
     */
    private fun validIDs(userIDs: Collection<String>): List<String> =
        userIDs.filter { it.isNotBlank() && it.length <= 128 }

    companion object {
        private const val TAG = "BizBadge"
        const val COALESCE_MS = 300L
        const val FAILURE_COOLDOWN_MS = 60_000L
        // 标脏条目距上次成功查询至少经过此时长才重新查询
        const val STALE_FLOOR_MS = 600_000L
        const val MAX_CONCURRENT_BATCHES = 2
    }
}
