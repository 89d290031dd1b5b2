/*
 * Forwards removal records, category lookups and drop reports to one ConversationListTelemetry
 * instance, swallowing every exception. install must run first: until then the telemetry field is
 * null, each forwarding call does nothing, and getCategory returns null. The enabled flag is
 * shared state that the background lambda reads each time it is invoked, so setEnabled takes
 * effect without reinstalling.
 */
package com.meldatra.core.utils

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Crash-safe host wiring for the conversation-list telemetry.
 *
 * Every call into [ConversationListTelemetry] is wrapped so that telemetry
 * failures never reach the caller.
 */
internal object ConversationListTelemetryRuntime {
    @Volatile
    private var telemetry: ConversationListTelemetry? = null
    @Volatile
    private var enabled: Boolean = false

    fun install(context: Context, coreVersion: () -> String) {
        // A second install returns here and keeps the first instance, store and scope.
        if (telemetry != null) return
        val telemetry = ConversationListTelemetry(
            sink = SentryErrorReporter,
            store = ConversationTelemetryStore(context),
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            background = { enabled },
            coreVersion = coreVersion
        )
        this.telemetry = telemetry
        // Dropped events from the hub are routed to recordDrop only after the telemetry field is
        // set; flushDropCounts then runs, and any failure it raises is ignored.
        com.meldatra.openim.event.OpenIMEventHub.onDropped = ::reportCategory
        runCatching { telemetry.flushDropCounts() }
    }

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun getEnabled(): Boolean = enabled

    fun recordRemoval(
        path: ConversationRemovalPath,
        rows: Collection<RemovedConversation>,
        probe: SessionSyncState
    ) {
        runCatching { telemetry?.removed(path, rows, probe) }
    }

    fun getCategory(conversationID: String): String? {
        return runCatching { telemetry?.conversationCode(conversationID) }.getOrNull()
    }

    fun reportCategory(category: String) {
        runCatching { telemetry?.recordDrop(category) }
    }
}
