package com.meldatra.core.diagnostics

internal class RecordFailureCommand(
    private val spool: DiagnosticSpool
) : () -> DiagnosticSpoolResult {
    override fun invoke(): DiagnosticSpoolResult {
        val reset = spool.normalizeState(spool.currentState)
        spool.compactState(spool.recordEvent(reset, "storage_failure", 1))
        // The failure is counted among the drops, and the event itself is not committed.
        return DiagnosticSpoolResult(committed = false, reason = "storage_failure")
    }
}
