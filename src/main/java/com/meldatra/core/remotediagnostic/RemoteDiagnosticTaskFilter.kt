/*
 * Matches a task when the key clientId|taskId, for example c1|42, is among the reported keys.
 */
package com.meldatra.core.remotediagnostic

internal class RemoteDiagnosticTaskFilter(
    private val reportedTaskKeys: Set<String>,
    private val clientId: String,
) : (RemoteDiagnosticTask) -> Boolean {
    override fun invoke(task: RemoteDiagnosticTask): Boolean = "$clientId|${task.taskId}" in reportedTaskKeys
}
