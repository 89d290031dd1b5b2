package com.meldatra.core.diagnostics

import kotlinx.coroutines.CompletableDeferred

internal class SubmitCommand(
    private val spool: DiagnosticSpool,
    private val result: CompletableDeferred<Any?>,
    private val fallback: Any?,
    private val command: () -> Any?,
    private val disableOnFailure: Boolean
) : () -> Unit {
    override fun invoke() {
        // While the spool is disabled, the command is skipped and the caller gets the fallback.
        if (!spool.isSpoolEnabled) {
            result.complete(fallback)
            return
        }
        try {
            result.complete(command.invoke())
        } catch (e: Exception) {
            // Only an Exception lands here: stored state is cleared and the failure counter
            // saturates upward by one.
            spool.clearStoredState()
            if (disableOnFailure) {
                spool.isSpoolEnabled = false
            }
            spool.updateSpoolBytes(DiagnosticSpool.saturatedAdd(spool.spoolBytes(), 1))
            result.complete(fallback)
        }
    }
}
