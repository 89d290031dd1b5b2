/*
 * Reports conversation-list removals and dropped event-hub events to an analytics sink, and keeps
 * day markers, drop counters and a hashing salt in a key-value store. removed logs each non-empty
 * batch at once. For two removal paths it also launches one coroutine per candidate row. Each
 * coroutine waits delayMs, rechecks the row through the probe, and then either reports a recovery
 * or, after sampling and a daily claim, sends a detailed event. recordDrop and flushDropCounts
 * count drops per category for the current UTC day and emit the previous day's totals once the day
 * changes. One lock serializes every store read-modify-write.
 */
package com.meldatra.core.utils

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Emits conversation-list / event-hub telemetry.
 *
 * Owners supply a [SessionSyncState] probe at the removal seam, then call [removed].
 * Unexpected-removal reports and dropped-event uploads share one sampling rate, and
 * unexpected-removal reports are capped at one per UTC day.
 *
 * Privacy: conversation IDs are only emitted as a short salted SHA-256 code.
 */
class ConversationListTelemetry(
    private val sink: AnalyticsTracker,
    private val store: KeyValueStore,
    private val scope: CoroutineScope,
    private val wallClockMs: () -> Long = { System.currentTimeMillis() },
    private val random: () -> Double = { Random.nextDouble() },
    private val background: () -> Boolean = { false },
    private val coreVersion: () -> String = { "unknown" },
    private val newSalt: () -> String = ::randomSalt,
    private val delayMs: Long = 30_000,
    private val sampleRate: Double = 0.20,
) {
    // Guards the store sequences in tryClaimRemovalDay, takeDropCounts, recordDrop and
    // conversationCode, so that a check and the write that follows it cannot interleave.
    private val lock = Any()
    // Never cleared, so this instance sends at most one unexpected-removal report, even across
    // several UTC days.
    private val removalLogged = AtomicBoolean(false)

    fun removed(path: ConversationRemovalPath, rows: Collection<RemovedConversation>, probe: SessionSyncState) {
        if (rows.isEmpty()) return

        val groupCount = rows.count { it.isGroup }
        sink.trackScreen(
            "conversation removed",
            mapOf(
                "path" to path.value,
                "count" to rows.size.toString(),
                "group" to groupCount.toString(),
                "single" to (rows.size - groupCount).toString()
            )
        )

        val candidates = when (path) {
            // A row whose latestMsgSendTime is 0 or less had no preview, so a time-zero event for
            // it is not followed up; other paths only get the summary event above.
            ConversationRemovalPath.TIME_ZERO_EVENT -> rows.filter { it.latestMsgSendTime > 0 }
            ConversationRemovalPath.REFRESH_ABSENT -> rows.toList()
            else -> emptyList()
        }
        if (candidates.isEmpty()) return

        // The token is captured now so confirm can drop the check if the session changes during
        // the delay.
        val token = probe.sessionToken()
        candidates.forEach { row ->
            scope.launch {
                confirm(path, row, token, probe)
            }
        }
    }

    // Waits, then reports a removed row that is still missing from the native list
    // within the same session.
    private suspend fun confirm(
        path: ConversationRemovalPath,
        row: RemovedConversation,
        token: Long,
        probe: SessionSyncState,
    ) {
        delay(delayMs)
        // A different token means a new session began, and absence from the list no longer says
        // anything about this removal.
        if (probe.sessionToken() != token) return
        // The row came back within the delay, so only a path-tagged recovery event is sent.
        if (probe.isListed(row.conversationID)) {
            sink.trackScreen(
                "conversation removal recovered",
                mapOf("path" to path.value)
            )
            return
        }
        // Sampling runs before the daily claim so that unsampled rows do not use up the day's
        // single slot; with sampleRate 0.20, a draw of 0.25 stops here.
        if (random() >= sampleRate) return
        if (!tryClaimRemovalDay()) return

        val nativeState = try {
            probe.nativeState(row.conversationID)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            NativeRowState.UNKNOWN
        }
        val properties = linkedMapOf(
            "path" to path.value,
            "conversation_type" to if (row.isGroup) "group" else "single",
            "had_preview" to (row.latestMsgSendTime > 0).toString(),
            "unread_bucket" to bucketUnread(row.unreadCount),
            "recv_msg_opt" to row.recvMsgOpt.toString(),
            "not_in_group" to row.isNotInGroup.toString(),
            "ms_since_refresh" to (probe.msSinceRefresh()?.toString() ?: "none"),
            "ms_since_sync_finished" to (probe.msSinceSyncFinished()?.toString() ?: "none"),
            "native_state" to nativeState.value,
            "app_state" to if (background()) "background" else "foreground",
            "core_version" to coreVersion(),
            "conversation_code" to conversationCode(row.conversationID)
        )
        // Only path and conversation type go in the third argument; the full property map follows
        // as the fourth.
        sink.trackEvent(
            "ConversationRemovedUnexpectedly",
            "conversation-removed-unexpectedly",
            mapOf("removal_path" to path.value, "conversation_type" to properties.getValue("conversation_type")),
            properties
        )
    }

    fun recordDrop(category: String) {
        val summary = synchronized(lock) {
            // This runs before the increment, so on a new day yesterday's totals are taken first.
            // For example, day 100 with "a=2" and today 101 yields (100, {a=2}), clears the store,
            // and then a drop in category a starts today at a=1.
            val previous = takeDropCounts()
            val counts = parseCounts(store.getString(KEY_DROP_COUNTS))
            counts[category] = (counts[category] ?: 0) + 1
            store.putString(KEY_DROP_COUNTS, formatCounts(counts))
            previous
        }
        sink.trackScreen("event hub dropped", mapOf("category" to category))
        // Reporting happens outside the lock, so the sink call never holds it.
        summary?.let { reportDropCounts(it) }
    }

    fun flushDropCounts() {
        // Lets an owner emit yesterday's totals when no drop occurs today to trigger them.
        synchronized(lock) { takeDropCounts() }?.let(::reportDropCounts)
    }

    private fun reportDropCounts(summary: Pair<Long, Map<String, Long>>) {
        // The day's totals are already cleared from the store, so an unsampled summary is
        // discarded rather than retried.
        if (random() >= sampleRate) return
        val properties = linkedMapOf("utc_day" to summary.first.toString())
        summary.second.toSortedMap().forEach { (category, count) ->
            properties["dropped_$category"] = count.toString()
        }
        sink.trackEvent(
            "OpenIMEventHubDroppedEvents",
            "openim-event-hub-dropped",
            mapOf("event_hub" to "dropped"),
            properties
        )
    }

    // Atomic so two coroutines crossing the check-act in tryClaimRemovalDay
    // can't both pass.
    private fun tryClaimRemovalDay(): Boolean = synchronized(lock) {
        if (removalLogged.get()) return false
        val day = currentUtcDay()
        // -1 means no day has been claimed yet; a matching day means an earlier process already
        // reported today.
        if (store.getLong(KEY_REMOVAL_DAY, -1) == day) return false
        store.putLong(KEY_REMOVAL_DAY, day)
        removalLogged.set(true)
        true
    }

    // Snapshot under the lock and clear the counters before emitting on the
    // later day.
    private fun takeDropCounts(): Pair<Long, Map<String, Long>>? {
        val today = currentUtcDay()
        // -1 on a first run sets the day and clears counts but emits nothing.
        val saved = store.getLong(KEY_DROP_DAY, -1)
        if (saved == today) return null
        val counts = parseCounts(store.getString(KEY_DROP_COUNTS))
        store.putLong(KEY_DROP_DAY, today)
        store.putString(KEY_DROP_COUNTS, "")
        // Returns null when there was no previous day or it recorded no drops.
        return saved.takeIf { it != -1L && counts.isNotEmpty() }?.let { it to counts }
    }

    // Salt lives in storage once generated so the same conversationID keeps
    // mapping to the same code across process restarts.
    fun conversationCode(conversationID: String): String {
        val salt = synchronized(lock) {
            // An empty stored salt counts as missing and is replaced.
            store.getString(KEY_SALT)?.takeIf { it.isNotEmpty() } ?: newSalt().also {
                store.putString(KEY_SALT, it)
            }
        }
        // Returns the first 12 hex digits (48 bits) of SHA-256 over "salt:conversationID".
        return MessageDigest.getInstance("SHA-256")
            .digest("$salt:$conversationID".toByteArray())
            .joinToString("") { "%02x".format(it) }
            .take(12)
    }

    // floorDiv keeps days correct for negative clock values, where plain division would round
    // toward zero.
    private fun currentUtcDay(): Long = Math.floorDiv(wallClockMs(), MS_PER_DAY)

    companion object {
        const val KEY_SALT = "conv_list_telemetry_salt"
        const val KEY_REMOVAL_DAY = "conv_list_telemetry_removal_day"
        const val KEY_DROP_DAY = "conv_list_telemetry_drop_day"
        const val KEY_DROP_COUNTS = "conv_list_telemetry_drop_counts"

        private const val MS_PER_DAY = 86_400_000L

        // Produces 32 hex characters from 16 secure random bytes.
        private fun randomSalt(): String = ByteArray(16).also { SecureRandom().nextBytes(it) }
            .joinToString("") { "%02x".format(it) }

        private fun formatCounts(counts: Map<String, Long>): String = counts.entries
            .joinToString(";") { "${it.key}=${it.value}" }

        // Entries that are blank, have an empty category or a non-numeric count are skipped, so
        // "a=2;b=x;=3" parses to {a=2}.
        private fun parseCounts(raw: String?): MutableMap<String, Long> = raw.orEmpty()
            .split(';')
            .filter(String::isNotBlank)
            .mapNotNull { entry ->
                val pair = entry.split('=', limit = 2)
                // limit = 2 keeps any further '=' inside the count text, which then fails
                // toLongOrNull.
                pair[0].takeIf(String::isNotBlank)?.let { category ->
                    pair.getOrNull(1)?.toLongOrNull()?.let { category to it }
                }
            }
            .toMap(mutableMapOf())

        // Negative counts fall into the "0" bucket; for example, 9 gives "1-9" and 10 gives "10+".
        fun bucketUnread(count: Int): String = when {
            count <= 0 -> "0"
            count < 10 -> "1-9"
            else -> "10+"
        }
    }
}
