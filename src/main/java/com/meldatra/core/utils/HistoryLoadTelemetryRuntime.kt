/*
 * Holds one process-wide telemetry instance, which install builds on an IO-dispatched supervisor
 * scope. The facade forwards failures and recoveries to that instance, and calls made before
 * install do nothing.
 */
package com.meldatra.core.utils

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Process-wide holder for the history load telemetry.
 */
object HistoryLoadTelemetryRuntime {

 @Volatile private var telemetry: HistoryLoadTelemetry? = null

 fun install(
   context: Context,
   coreVersion: () -> String,
 ) {
   // Later install calls keep the first instance and ignore their arguments.
   if (telemetry != null) return
   // With SupervisorJob, one failed confirm coroutine does not cancel the others in the scope.
   telemetry = HistoryLoadTelemetry(
     sink = SentryReporter,
     store = ConversationTelemetryStore(context),
     scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
     background = { ConversationListTelemetryRuntime.getEnabled() },
     coreVersion = coreVersion,
     conversationCode = { ConversationListTelemetryRuntime.getCategory(it) ?: "none" },
   )
 }

 fun recordFailure(
   failure: HistoryPageFailure,
   session: String,
   currentSession: () -> String,
 ) {
   // Any exception from telemetry is caught and discarded, so it never reaches the history loader.
   runCatching {
     telemetry?.recordFailure(failure, session, currentSession)
   }
 }

 fun markRecovered(conversationID: String, recovered: Boolean) {
   runCatching {
     telemetry?.markRecovered(conversationID, recovered)
   }
 }
}
