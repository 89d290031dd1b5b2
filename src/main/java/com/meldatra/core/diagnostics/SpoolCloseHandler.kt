package com.meldatra.core.diagnostics

internal class SpoolCloseHandler(
    private val spool: DiagnosticSpool
) : (Throwable?) -> Unit {
    override fun invoke(ignored: Throwable?) {
        // Cleared before draining so queued SubmitCommands complete with their fallback instead of
        // running.
        spool.isSpoolEnabled = false
        spool.eventChannel.close()
        // Commands still queued run now so their callers are completed.
        while (true) {
            val command = spool.eventChannel.tryReceive().getOrNull() ?: return
            command()
        }
    }
}
