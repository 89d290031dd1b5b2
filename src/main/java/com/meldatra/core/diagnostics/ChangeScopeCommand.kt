/*
 * Switches the spool to a new scope: after requiring that it matches, binds it, then rebuilds the
 * normalized state under that scope and compacts the result.
 */
package com.meldatra.core.diagnostics

internal class ChangeScopeCommand(
    private val spool: DiagnosticSpool,
    private val scope: DiagnosticScope
) : () -> DiagnosticSpoolResult {
    override fun invoke(): DiagnosticSpoolResult {
        require(spool.matchesScope(scope))
        spool.bindScope(scope)
        spool.compactState(spool.applyScope(spool.normalizeState(spool.currentState), scope))
        return DiagnosticSpoolResult(committed = true)
    }
}
