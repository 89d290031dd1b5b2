package com.meldatra.core.diagnostics

// Runs queued commands one after another on the writer coroutine.
internal suspend fun DiagnosticSpool.writeCommands() {
    try {
        for (command in eventChannel) {
            command()
        }
    } finally {
        // Runs even when the loop is cancelled or a command throws.
        finishWriter()
    }
}
