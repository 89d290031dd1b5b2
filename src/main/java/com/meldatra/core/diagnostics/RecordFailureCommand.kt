package com.meldatra.core.diagnostics

internal class RecordFailureCommand(
    private val spool: DiagnosticSpool
) : () -> DiagnosticSpoolResult {
    /**
     * Callers never get a result here: getCapacityEvents has type Nothing.
     */
    override fun invoke(): DiagnosticSpoolResult {
        spool.resetState(spool.currentState())
        // Never returns.
        spool.getCapacityEvents()
    }
}
