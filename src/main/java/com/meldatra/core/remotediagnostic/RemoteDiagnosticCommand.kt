/*
 * Command pairing a diagnostic task id with its expiry time.
 */
package com.meldatra.core.remotediagnostic

data class RemoteDiagnosticCommand(
    val taskId: String,
    val expireAt: Long,
)
