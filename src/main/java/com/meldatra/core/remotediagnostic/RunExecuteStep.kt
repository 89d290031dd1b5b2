/*
 * Exposes Run.execute() as an internal suspend extension, returning its result unchanged.
 */
package com.meldatra.core.remotediagnostic

internal suspend fun RemoteDiagnosticCoordinator.Run.executeStep() = execute()
