/*
 * Recovers missed chat room history by paging back through read until a page reaches the known
 * sequence floor, handing each page to apply and then raising the floor. Most public entry points
 * launch into the given scope and change the shared state there. The floor, pending flag, request
 * counter and generation counter coordinate them. A latest-load token holds recovery back until
 * completeLatestLoad is called with that token. Raising generation cancels a running loop and
 * makes it stale. launchIfReady keeps at most one paging job, which relaunches itself if requests
 * arrived or generation changed while it ran.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.RecoveryMessagePage
import java.util.HashSet
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class RoomHistoryRecovery(
    private val scope: CoroutineScope,
    private val canRun: () -> Boolean,
    private val read: suspend (Any?) -> RecoveryMessagePage?,
    private val apply: (RecoveryMessagePage) -> Unit,
    private val onGiveUp: (Int?) -> Unit = {}
) {
    // Highest sequence known to be covered. Null means there is no baseline yet, so received only
    // marks pending instead of starting a read.
    private var floorSeq: Long? = null
    private var pending = false
    // Snapshotted at launch. If the count changed by the time the floor is reached, pending stays
    // true and another run follows.
    private var requestCount = 0L
    // Bumped by reset, pause, seed, advanceHistoryFloor and beginLatestLoad. A running loop
    // compares it with its captured copy after every read and stops on mismatch.
    private var generation = 0L
    private var job: Job? = null
    private var latestLoad: LoadToken? = null

    // Per-run paging state, cleared together by clearLoadState whenever a run starts over, ends or
    // gives up.
    private var cursor: Any? = null
    private var cursorId = ""
    private var newestSeq = 0L
    private var oldestSeq = Long.MAX_VALUE
    private var usingCursor = false
    private var hasMore = true
    private val seenCursors = HashSet<String>()

    fun reset(): Job = scope.launch {
        latestLoad = null
        generation += 1
        job?.cancel()
        floorSeq = null
        pending = false
        clearLoadState()
    }

    fun pause(): Job = scope.launch {
        generation += 1
        job?.cancel()
    }

    fun resume(): Job = scope.launch { launchIfReady() }

    fun hasLoadToken() = latestLoad != null

    // The token may be returned before the launched block stores it as latestLoad. Until then,
    // hasLoadToken reports false and completeLatestLoad ignores it.
    fun beginLatestLoad(onBegin: () -> Unit = {}): LoadToken {
        val token = LoadToken()
        scope.launch {
            latestLoad = token
            generation += 1
            job?.cancel()
            clearLoadState()
            onBegin()
        }
        return token
    }

    // Runs on the scope's dispatcher without the scope's Job, so it shares the thread of the
    // launched blocks but is cancelled with the caller.
    suspend fun completeLatestLoad(
        token: LoadToken,
        seq: Long,
        complete: Boolean,
        onDone: () -> Unit
    ) = withContext(scope.coroutineContext.minusKey(Job.Key)) {
        if (latestLoad !== token) return@withContext
        onDone()
        latestLoad = null

        val floor = floorSeq
        // Example: floor 10, seq 15, neither pending nor complete, so the floor becomes 15 and
        // hasMore is true. If complete is true instead, the floor stays and pending is set.
        if (floor == null || (!pending && !complete && seq > floor)) {
            floorSeq = max(seq, 0L)
            hasMore = seq > 0L || !complete
        }

        pending = pending || complete
        launchIfReady()
    }

    fun seed(floor: Long, pending: Boolean = false): Job = scope.launch {
        latestLoad = null
        generation += 1
        job?.cancel()
        floorSeq = max(floor, 0L)
        // hasMore is false only for a floor of zero or less with pending set, which lets the loop
        // stop on a first page whose newestSeq is 0.
        hasMore = floor > 0L || !pending
        this@RoomHistoryRecovery.pending = pending
        clearLoadState()
        launchIfReady()
    }

    fun advanceHistoryFloor(seq: Long): Job = scope.launch {
        generation += 1
        job?.cancel()
        floorSeq = max(floorSeq ?: 0L, max(seq, 0L))
        if (seq > 0L) hasMore = true
        clearLoadState()
        launchIfReady()
    }

    fun received(seq: Long): Job = scope.launch {
        if (seq <= 0L) return@launch
        val floor = floorSeq
        if (floor == null) {
            if (latestLoad != null) {
                requestCount += 1
                pending = true
            }
            return@launch
        }
        if (seq <= floor) return@launch
        // A contiguous message advances the floor without any read. With floor 41, seq 42 gives
        // floor 42, while seq 44 leaves a gap and requests recovery.
        if (!pending && job == null && latestLoad == null && canRun() && seq == floor + 1L) {
            floorSeq = seq
        } else {
            requestCount += 1
            pending = true
            launchIfReady()
        }
    }

    fun request(): Job = scope.launch {
        requestCount += 1
        pending = true
        launchIfReady()
    }

    private fun launchIfReady() {
        if (
            job != null ||
            latestLoad != null ||
            !pending ||
            floorSeq == null ||
            !canRun()
        ) return

        val run = generation
        val initialHasMore = hasMore
        val initialFloor = floorSeq!!
        val initialRequestCount = requestCount

        lateinit var local: Job
        var completed = false

        // Lazy start lets job be assigned before the body can run, so the finally block's job =
        // null cannot be overwritten by a stale reference.
        local = scope.launch(start = CoroutineStart.LAZY) {
            var page = 0
            var failures = 0
            try {
                while (
                    run == generation &&
                    canRun()
                ) {
                    val fresh = cursor == null
                    // Records whether the previous page came from a resumed cursor, which decides
                    // below whether oldestSeq is replaced or minimized.
                    val freshCursor = usingCursor
                    val result = try {
                        read(cursor)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Timber.w(e, "IM637 history recovery read failed")
                        null
                    }
                    if (run != generation || !canRun()) break

                    val item = result?.page
                    if (result == null || item == null || item.errCode != 0) {
                        failures += 1
                        // Waits 1 s after the first failure and 3 s after the second, then gives
                        // up on the third consecutive one. A good page resets the count.
                        if (failures > 2) {
                            clearLoadState()
                            onGiveUp(item?.errCode)
                            break
                        }
                        delay(if (failures == 1) 1_000L else 3_000L)
                        continue
                    }

                    if (!initialHasMore && result.newestSeq == 0L) {
                        clearLoadState()
                        break
                    }

                    // A first page that carries a cursorId is a resumed position, so it can never
                    // count as reaching the floor.
                    val cursorResume = fresh && result.cursorId.isNotBlank()
                    // The floor is reached once a page covers the last known sequence.
                    val reached = !cursorResume &&
                        (
                            !initialHasMore ||
                                (result.oldestSeq in 1L..initialFloor) ||
                                (initialFloor == 0L && item.isEnd)
                            )
                    // Paging continues only with an unseen cursor that moves to older sequences
                    // without exceeding the newest seen, which stops loops on repeated or stalled
                    // pages.
                    val progressed = !reached &&
                        result.cursorId.isNotBlank() &&
                        result.cursorId !in seenCursors &&
                        item.cursor != null &&
                        (
                            usingCursor ||
                                (
                                    (result.oldestSeq == 0L || result.oldestSeq < oldestSeq) &&
                                        (newestSeq == 0L || result.newestSeq <= newestSeq)
                                    )
                            )
                    if (!reached && !progressed) {
                        clearLoadState()
                        break
                    }

                    if (newestSeq == 0L || usingCursor) {
                        newestSeq = max(newestSeq, result.newestSeq)
                    }
                    usingCursor = cursorResume
                    page += 1
                    Timber.d(
                        "[HISTORY_RECOVERY] page=%d oldest=%d newest=%d reached=%s",
                        page,
                        result.oldestSeq,
                        result.newestSeq,
                        reached
                    )
                    apply(result)

                    if (reached) {
                        // Example: with initial floor 100 and newest seen 130, the floor becomes
                        // 130.
                        floorSeq = maxOf(initialFloor, newestSeq)
                        hasMore = true
                        clearLoadState()
                        pending = requestCount != initialRequestCount
                        completed = true
                        break
                    }

                    cursor = item.cursor
                    cursorId = result.cursorId
                    seenCursors.add(cursorId)
                    if (result.oldestSeq > 0L) {
                        oldestSeq = if (freshCursor) result.oldestSeq else min(oldestSeq, result.oldestSeq)
                    }
                    failures = 0
                    // Pauses 100 ms after every fifth page.
                    if (page % 5 == 0) delay(100L)
                }
            } finally {
                job = null
                // Relaunches if this run finished or was superseded, or if requests arrived
                // meanwhile. launchIfReady itself still checks pending and canRun.
                if (completed || run != generation || initialRequestCount != requestCount) {
                    launchIfReady()
                }
            }
        }

        job = local
        local.start()
    }

    private fun clearLoadState() {
        cursor = null
        cursorId = ""
        newestSeq = 0L
        oldestSeq = Long.MAX_VALUE
        usingCursor = false
        seenCursors.clear()
    }

    class LoadToken
}
