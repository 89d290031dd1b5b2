/*
 * Returns a compacted, normalized copy of the current state. Its event list and both maps are
 * fresh copies, so callers cannot change the spool through them.
 */
package com.meldatra.core.diagnostics

internal class SnapshotCommand(
    private val spool: DiagnosticSpool
) : () -> DiagnosticSpoolState {
    override fun invoke(): DiagnosticSpoolState {
        val current = spool.compactState(spool.normalizeState(spool.currentState))
        return current.copy(
            events = current.events.toList(),
            switchTimes = current.switchTimes.toMutableMap(),
            drops = current.drops.toMutableMap()
        )
    }
}
