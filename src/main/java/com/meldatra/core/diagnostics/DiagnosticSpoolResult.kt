/*
 * Spool outcome: whether it committed, with an optional event id and reason.
 */
package com.meldatra.core.diagnostics

internal data class DiagnosticSpoolResult(val committed: Boolean, val eventId: String? = null, val reason: String? = null)
