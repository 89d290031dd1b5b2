/*
 * Task mapper that returns a copy with expireAt replaced by the captured value and every other
 * field unchanged.
 */
package com.meldatra.core.remotediagnostic

internal class ExpireAtTransform(
    private val expireAt: Long,
) : (RemoteDiagnosticTask) -> RemoteDiagnosticTask {
    override fun invoke(it: RemoteDiagnosticTask): RemoteDiagnosticTask = it.copy(expireAt = expireAt)
}
