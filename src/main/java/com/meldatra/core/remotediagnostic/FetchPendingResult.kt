/*
 * Returns whatever the coordinator's repository.fetchPending() yields, as a suspending call.
 */
package com.meldatra.core.remotediagnostic

internal suspend fun RemoteDiagnosticCoordinator.fetchPendingResult() = repository.fetchPending()
