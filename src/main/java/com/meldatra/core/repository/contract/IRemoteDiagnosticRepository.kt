package com.meldatra.core.repository.contract

import com.meldatra.core.remotediagnostic.DiagnosticOutcome
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCommand

/**
 * parseCommand, bindAccount and unbindAccount are synchronous; fetching, acknowledging,
 * collecting, reporting and uploading suspend.
 */
interface IRemoteDiagnosticRepository {
    /**
     * Takes the raw business message JSON string and returns a RemoteDiagnosticCommand.
     */
    fun parseCommand(businessMessageJson: String): RemoteDiagnosticCommand
    fun bindAccount(environment: String, entryCode: String, userId: String)
    fun unbindAccount()
    suspend fun fetchPending(): Any
    suspend fun ack(taskId: String): Any
    suspend fun collect(): Any
    suspend fun report(report: DiagnosticOutcome): Any
    suspend fun uploadLog(taskId: String): Any
}
