/*
 * Records one oversize event into the normalized state, compacts it, and reports the result as not
 * committed with reason oversize.
 */
package com.meldatra.core.diagnostics

internal class RecordOversizeCommand(
    private val spool: DiagnosticSpool
) : () -> DiagnosticSpoolResult {
    override fun invoke(): DiagnosticSpoolResult {
        val reset = spool.normalizeState(spool.currentState)
        spool.compactState(spool.recordEvent(reset, "oversize", 1))
        return DiagnosticSpoolResult(committed = false, reason = "oversize")
    }
}
