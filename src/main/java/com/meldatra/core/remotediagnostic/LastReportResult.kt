/*
 * Sends the given outcome through the coordinator's repository.report and returns its result.
 */
package com.meldatra.core.remotediagnostic

internal suspend fun RemoteDiagnosticCoordinator.lastReportResult(outcome: DiagnosticOutcome) = repository.report(outcome)
