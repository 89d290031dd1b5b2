/*
 * Forwards a sync success flag to the RemoteDiagnosticCoordinator, either when called as a
 * function or through onSyncFinished directly.
 */
package com.meldatra.core.core

import com.meldatra.core.remotediagnostic.RemoteDiagnosticCoordinator

/** 远程诊断同步结果接收器：转交给 [RemoteDiagnosticCoordinator.onSyncFinished]。 */
internal class RemoteDiagnosticSyncListener(private val receiver: RemoteDiagnosticCoordinator
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean
    ) {
        onSyncFinished(success)
    }

    fun onSyncFinished(success: Boolean
    ) {
        receiver.onSyncFinished(success)
    }
}
