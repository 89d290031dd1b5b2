package com.meldatra.core.diagnostics

import kotlinx.coroutines.CompletableDeferred

internal class SubmitCommand(
    private val spool: DiagnosticSpool,
    private val result: CompletableDeferred<Any?>,
    private val fallback: Any?,
    private val command: () -> Any?,
    private val reenableOnFailure: Boolean
) : () -> Unit {
    override fun invoke() {
        // When the flag is set, the command is skipped and the caller gets the fallback.
        if (spool.isSpoolEnabled()) {
            result.complete(fallback)
            return
        }
        try {
            result.complete(command.invoke())
        } catch (e: Exception) {
            // Only an Exception lands here: stored state is cleared and the counter saturates
            // upward by one.
            spool.storeState(null)
            if (reenableOnFailure) {
                spool.setEnabled(true)
            }
            spool.setSpoolBytes(DiagnosticSpool.addSaturated(spool.getSpoolBytes(), 1))
            result.complete(fallback)
        }
    }
}
