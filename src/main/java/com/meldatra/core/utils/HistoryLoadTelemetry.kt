/*
 * Turns chat-history page failures into analytics events and decides whether a failure was later
 * recovered. A failure without a cursor is reported once and forgotten. A failure with a cursor is
 * reported, kept in a small pending map keyed by conversation ID, and given a coroutine that waits
 * retryDelayMs. If the entry is still pending and the session is unchanged when that wait ends,
 * the coroutine reports it as unrecovered and may send one sampled detailed event. markRecovered
 * removes the entry and reports recovery instead; every access to the pending map and the daily
 * sample state holds the same lock.
 */
package com.meldatra.core.utils

import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Records chat-history page failures and reports canonical error kinds, counts and
 * coarse context to the analytics sink.
 */
class HistoryLoadTelemetry(
 private val sink: AnalyticsTracker,
 private val store: KeyValueStore,
 private val scope: CoroutineScope,
 private val wallClockMs: () -> Long = System::currentTimeMillis,
 private val random: () -> Double = { Random.nextDouble() },
 private val background: () -> Boolean = { false },
 private val coreVersion: () -> String = { "unknown" },
 private val conversationCode: (String) -> String = { "none" },
 private val retryDelayMs: Long = RETRY_DELAY_MS,
 private val sampleRate: Double = SAMPLE_RATE,
) {

 // The session captured at the first failure, paired with a supplier of the live session, lets
 // confirm drop the report if the session changed meanwhile.
 private class PendingFailure(
   val failure: HistoryPageFailure,
   val kind: String,
   val session: String,
   val currentSession: () -> String,
 ) {
   /**
    * Starts at 1 for the failure that created the entry and counts repeats in the same session
    * while it is pending.
    */
   var attempts: Int = 1
 }

 companion object {
   private const val RETRY_DELAY_MS = 30_000L
   private const val SAMPLE_RATE = 0.1
   private const val DAY_MS = 86_400_000L
   private const val SAMPLE_DAY_KEY = "history_load_telemetry_day"
   private const val SAMPLE_STATE_KEY = "history_load_telemetry_state"

   /**
    * The first substring that matches wins, so order matters; a message containing both "history
    * gap pull made no progress" and "deadline" maps to gap_no_progress.
    */
   private val kindRules =
     listOf(
       "history gap pull budget exhausted" to "gap_budget",
       "history gap pull made no progress" to "gap_no_progress",
       "history gap response omitted conversation" to "gap_response_empty",
       "nil history response row" to "gap_response_invalid",
       "history gap response was not fully persisted" to "gap_not_persisted",
       "update pulled messages failed" to "gap_update_failed",
       "pulled deleted message was not persisted" to "gap_deleted_not_persisted",
       "history continuation canonical row changed" to "row_changed",
       "history continuation changed" to "continuation_changed",
       "history continuation page became empty" to "page_became_empty",
       "history traversal made no progress" to "traversal_no_progress",
       "session changed" to "session_changed",
       "record not found" to "record_not_found",
       "no such table" to "no_table",
       "read-only file system" to "db_io",
       "disk i/o" to "db_io",
       "response channel closed" to "connection_closed",
       "deadline" to "timeout",
       "context canceled" to "canceled",
     )

   /**
    * Classifies by prefix only: "sg_7" and "g_7" give group, "si_7" gives single, and "" gives
    * other.
    */
   private fun conversationType(conversationId: String): String =
     when {
       conversationId.startsWith("si_") -> "single"
       conversationId.startsWith("sg_") || conversationId.startsWith("g_") -> "group"
       else -> "other"
     }

   /**
    * A null message becomes "", which matches no rule and yields "other"; "Context Canceled by
    * peer" lowercases and maps to canceled.
    */
   fun kindOf(raw: String?): String {
     val text = raw?.lowercase() ?: ""
     return kindRules.firstOrNull { text.contains(it.first) }?.second ?: "other"
   }

   private fun sourceOf(failure: HistoryPageFailure): String = when {
     failure.fromCallback -> "callback"
     else -> "exception"
   }

 }

 private val lock = Any()
 private val pending = LinkedHashMap<String, PendingFailure>()

 fun recordFailure(
   failure: HistoryPageFailure,
   session: String,
   currentSession: () -> String,
 ) {
   // Without a cursor there is nothing to wait for, so the failure is not tracked for recovery.
   if (!failure.hasCursor) {
     sink.trackScreen("history page failed", failureAttributes(failure, kindOf(failure.errMsg)))
     return
   }

   val entry = synchronized(lock) {
     val existing = pending[failure.conversationID]
     // A repeat in the same session only bumps attempts and returns from recordFailure, so there
     // is no second report and no second timer.
     if (existing != null && existing.session == session) {
       existing.attempts += 1
       return
     }
     PendingFailure(
       failure,
       kindOf(failure.errMsg),
       session,
       currentSession,
     ).also {
       // Removing before putting moves the key to the end of insertion order, so the loop evicts
       // the oldest conversations and caps the map at 16; a 17th distinct conversation drops the
       // first.
       pending.remove(failure.conversationID)
       pending[failure.conversationID] = it
       while (pending.size > 16) pending.remove(pending.keys.first())
     }
   }
   // If this entry is later replaced, evicted or recovered, this coroutine finds a different
   // object, or none, and does nothing.
   scope.launch { confirm(entry) }
   sink.trackScreen("history page failed", failureAttributes(failure, entry.kind))
 }

 private suspend fun confirm(entry: PendingFailure) {
   delay(retryDelayMs)
   try {
     val attempts = synchronized(lock) {
       // Identity, not equality, ties this run to the exact entry that started it.
       if (pending[entry.failure.conversationID] !== entry) return
       pending.remove(entry.failure.conversationID)
       entry.attempts
     }
     // The entry has already been removed here, so a session change discards the failure for good.
     if (entry.currentSession() != entry.session) return

     sink.trackScreen(
       "history page unrecovered",
       mapOf("kind" to entry.kind, "attempts" to attempts.toString()),
     )

     // The detailed event is sent at most once per day, and only on sampled days.
     if (!claimDailySample()) return
     sink.trackEvent(
       "ChatHistoryLoadUnrecovered",
       "chat-history-load-unrecovered",
       mapOf(
         "failure_kind" to entry.kind,
         "conversation_type" to conversationType(entry.failure.conversationID),
         "source" to sourceOf(entry.failure),
       ),
       mapOf(
         "err_code" to entry.failure.errCode.toString(),
         "attempts" to attempts.toString(),
         "has_cursor" to entry.failure.hasCursor.toString(),
         "cursor_seq" to entry.failure.cursorSeq.toString(),
         "returned_count" to entry.failure.returnedCount.toString(),
         "app_state" to if (background()) "background" else "foreground",
         "core_version" to coreVersion(),
         "conversation_code" to conversationCode(entry.failure.conversationID),
       ),
     )
   } catch (cancel: CancellationException) {
     // Rethrowing keeps scope cancellation working; all other exceptions are swallowed.
     throw cancel
   } catch (_: Exception) {
     // Telemetry errors are ignored.
   }
 }

 private fun failureAttributes(failure: HistoryPageFailure, kind: String): Map<String, String> =
   mapOf(
     "kind" to kind,
     "err_code" to failure.errCode.toString(),
     "source" to sourceOf(failure),
     "conversation_type" to conversationType(failure.conversationID),
     "has_cursor" to failure.hasCursor.toString(),
     "returned_count" to failure.returnedCount.toString(),
   )

 // State 0 means not sampled, 1 means sampled and unclaimed, and 2 means claimed. The -1 default
 // makes the first call ever start a new day. A timestamp of 90_000_000 ms gives day 1. On a new
 // day, a random draw below sampleRate (default 0.1) sets state 1. The first claim moves it to 2,
 // so later calls that day return false.
 private fun claimDailySample(): Boolean = synchronized(lock) {
   val day = Math.floorDiv(wallClockMs(), DAY_MS)
   if (day > store.getLong(SAMPLE_DAY_KEY, -1)) {
     store.putLong(SAMPLE_DAY_KEY, day)
     store.putLong(SAMPLE_STATE_KEY, if (random() < sampleRate) 1 else 0)
   }
   if (store.getLong(SAMPLE_STATE_KEY, 0) != 1L) return false
   store.putLong(SAMPLE_STATE_KEY, 2)
   true
 }

 // Removing the entry is what makes the waiting confirm coroutine exit at its identity check.
 fun markRecovered(conversationID: String, recovered: Boolean) {
   if (!recovered) return
   val entry = synchronized(lock) { pending.remove(conversationID) } ?: return
   sink.trackScreen(
     "history page recovered",
     mapOf("kind" to entry.kind, "attempts" to entry.attempts.toString()),
   )
 }

}
