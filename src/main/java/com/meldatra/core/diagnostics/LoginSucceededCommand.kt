package com.meldatra.core.diagnostics

import java.util.UUID

internal class LoginSucceededCommand(
    private val spool: DiagnosticSpool,
    private val chatNumber: String,
    private val organization: String
) : () -> DiagnosticSpoolResult {
    override fun invoke(): DiagnosticSpoolResult {
        // Cleared first, so the "invalid" return below leaves no identity bound.
        spool.bindIdentity(null)
        if (chatNumber.isBlank() || organization.isBlank()) {
            return DiagnosticSpoolResult(committed = false, reason = "invalid")
        }
        // The scope gets the new organization before the reset state is rebuilt with it.
        val previous = spool.normalizeState(spool.currentState).let { reset ->
            spool.bindScope(reset.scope.copy(organization = organization))
            spool.applyScope(reset, spool.currentScope)
        }
        val withLogin = previous.copy(
            lastLogin = DiagnosticLastLogin(
                chatNumber = chatNumber,
                organization = organization,
                at = previous.checkedAt
            )
        )
        spool.compactState(withLogin)
        // Bound only after the state is compacted; each successful login gets a fresh random
        // session generation.
        spool.bindIdentity(
            DiagnosticIdentity(
                chatNumber = chatNumber,
                organization = organization,
                authenticated = true,
                source = "current",
                sessionGeneration = UUID.randomUUID().toString()
            )
        )
        return DiagnosticSpoolResult(committed = true)
    }
}
