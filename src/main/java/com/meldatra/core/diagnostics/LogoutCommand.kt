/*
 * Logs out by unbinding the identity first, then compacting the normalized current state, and
 * always reports the result as committed.
 */
package com.meldatra.core.diagnostics

internal class LogoutCommand(
    private val spool: DiagnosticSpool
) : () -> DiagnosticSpoolResult {
    override fun invoke(): DiagnosticSpoolResult {
        spool.bindIdentity(null)
        spool.compactState(spool.normalizeState(spool.currentState))
        return DiagnosticSpoolResult(committed = true)
    }
}
