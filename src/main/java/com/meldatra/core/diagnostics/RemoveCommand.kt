/*
 * Drops the stored events whose IDs are in the given set, then compacts the state. A permanent
 * removal also records how many events matched.
 */
package com.meldatra.core.diagnostics

internal class RemoveCommand(
    private val spool: DiagnosticSpool,
    private val permanent: Boolean,
    private val eventIds: Set<String>
) : () -> DiagnosticSpoolResult {
    override fun invoke(): DiagnosticSpoolResult {
        val previous = spool.normalizeState(spool.currentState)
        val removed = previous.events.count { eventIds.contains(it.eventId) }
        var next = previous.copy(events = previous.events.filterNot { eventIds.contains(it.eventId) })
        // Nothing is recorded when no ID matched. For example, IDs a, b and x against stored
        // events a and b give removed 2 and a permanent_rejection count of 2.
        if (permanent && removed > 0) {
            next = spool.recordEvent(next, "permanent_rejection", removed.toLong())
        }
        spool.compactState(next)
        return DiagnosticSpoolResult(committed = true)
    }
}
