/*
 * Task mapper returning a copy with done set to true.
 */
package com.meldatra.core.remotediagnostic

internal object MarkDoneTransform : (RemoteDiagnosticTask) -> RemoteDiagnosticTask {
    override fun invoke(it: RemoteDiagnosticTask): RemoteDiagnosticTask = it.copy(done = true)
}
