/*
 * Declares every spool member as an open default that throws NullPointerException, so a concrete
 * subclass must override each member its callers use. The companion holds the shared name tables:
 * each capacity event maps to its own capacity drop reason, and those reasons are merged into the
 * drop-reason set.
 */
package com.meldatra.core.diagnostics

import kotlinx.coroutines.channels.Channel

/** DiagnosticSpool — 诊断事件 spool 平台桥接入口 */
abstract class DiagnosticSpool {
    /**
     * The getter throws unless a subclass overrides it, like every member below.
     */
    internal open val spoolConfig: DiagnosticsSnapshot
        get() = throw NullPointerException()

    internal open val currentScope: DiagnosticScope
        get() = throw NullPointerException()

    internal open fun bindIdentity(identity: DiagnosticIdentity?) {
        throw NullPointerException()
    }

    internal open fun bindScope(scope: DiagnosticScope) {
        throw NullPointerException()
    }

    internal open var isSpoolEnabled: Boolean
        get() = throw NullPointerException()
        set(value) {
            throw NullPointerException()
        }

    internal open var currentState: DiagnosticSpoolState
        get() = throw NullPointerException()
        set(value) {
            throw NullPointerException()
        }

    /**
     * Queued items are lambdas of type () -> Unit, so a consumer runs each one rather than reading
     * data.
     */
    internal open val eventChannel: Channel<() -> Unit>
        get() = throw NullPointerException()

    internal open fun clearStoredState() {
        throw NullPointerException()
    }

    internal open fun finishWriter() {
        throw NullPointerException()
    }

    internal open fun spoolBytes(): Long {
        throw NullPointerException()
    }

    internal open fun updateSpoolBytes(bytes: Long) {
        throw NullPointerException()
    }

    /**
     * Takes a state and returns a state instead of changing currentState.
     */
    internal open fun recordEvent(
        state: DiagnosticSpoolState,
        eventName: String,
        count: Long,
    ): DiagnosticSpoolState {
        throw NullPointerException()
    }

    internal open fun compactState(state: DiagnosticSpoolState): DiagnosticSpoolState {
        throw NullPointerException()
    }

    internal open fun normalizeState(state: DiagnosticSpoolState): DiagnosticSpoolState {
        throw NullPointerException()
    }

    internal open fun applyScope(state: DiagnosticSpoolState, scope: DiagnosticScope): DiagnosticSpoolState {
        throw NullPointerException()
    }

    internal open fun isEventAllowed(eventName: String): Boolean {
        throw NullPointerException()
    }

    internal open fun matchesScope(scope: DiagnosticScope): Boolean {
        throw NullPointerException()
    }

    /**
     * saturatedAdd(Long.MAX_VALUE - 1, 5) finds headroom 1, which is less than 5, and returns
     * Long.MAX_VALUE. The headroom check is only valid for a non-negative.
     */
    companion object {
        /**
         * Holds the same three names as the CAPACITY_REASONS keys.
         */
        @JvmField
        val CAPACITY_EVENTS = listOf("user_diagnostic", "domain_switched", "candidates_exhausted")

        /**
         * Each value is "capacity_" followed by the event name. DROP_REASONS adds these three
         * values to its nine fixed reasons, giving twelve.
         */
        @JvmField
        val CAPACITY_REASONS = mapOf(
            "user_diagnostic" to "capacity_user_diagnostic",
            "domain_switched" to "capacity_domain_switched",
            "candidates_exhausted" to "capacity_candidates_exhausted",
        )

        /**
         * Five source labels, matched case-sensitively, so "fileUpload" differs from "fileupload".
         */
        @JvmField
        val SOURCES = setOf("api", "ws", "business", "fileUpload", "fileDownload")

        /** 丢弃原因：固定原因加上容量类原因 */
        @JvmField
        val DROP_REASONS = setOf(
            "invalid", "oversize", "expired", "permanent_rejection",
            "org_changed_drop", "in_memory_overflow", "storage_failure", "storage_corrupt", "key_unavailable",
        ) + CAPACITY_REASONS.values

        /** 相加，溢出时封顶为 Long.MAX_VALUE */
        internal fun saturatedAdd(a: Long, b: Long): Long =
            if (Long.MAX_VALUE - a >= b) a + b else Long.MAX_VALUE
    }
}
