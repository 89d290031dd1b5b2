package com.meldatra.core.diagnostics

import java.util.UUID

internal class LoginSucceededCommand(
    private val spool: DiagnosticSpool,
    private val userId: String,
    private val sessionKey: String
) : () -> DiagnosticSpoolResult {
    override fun invoke(): DiagnosticSpoolResult {
        // Cleared first, so the "invalid" return below leaves no identity bound.
        spool.bindIdentity(null)
        if (!spool.containsEvent(userId) || !spool.containsEvent(sessionKey)) {
            return DiagnosticSpoolResult(committed = false, reason = "invalid")
        }
        // The scope gets the new session key before the reset state is rebuilt with it.
        val previous = spool.resetState(spool.currentState()).let { reset ->
            spool.bindScope(reset.scope.copy(currentSessionKey = sessionKey))
            spool.withScope(reset, spool.currentScope())
        }
        val withLogin = previous.copy(
            lastLogin = DiagnosticLastLogin(
                userId = userId,
                sessionKey = sessionKey,
                checkedAt = previous.checkedAt
            )
        )
        spool.compactState(withLogin)
        // Bound only after the state is compacted; each successful login gets a fresh random
        // handoff key.
        spool.bindIdentity(
            DiagnosticIdentity(
                userId = userId,
                sessionKey = sessionKey,
                verified = true,
                sessionTrust = "current",
                handoffKey = UUID.randomUUID().toString()
            )
        )
        return DiagnosticSpoolResult(committed = true)
    }
}
