/*
 * Handles remote diagnostic tasks. parseCommand turns a business message JSON string into a
 * command, or null when it yields none, and account binding and unbinding are synchronous.
 * Fetching, acknowledging, collecting, reporting and log upload suspend, and ack and uploadLog
 * name their task by a taskId string.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.remotediagnostic.DiagnosticOutcome
import com.meldatra.core.remotediagnostic.DiagnosticStatus
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCommand
import com.meldatra.core.remotediagnostic.RemoteDiagnosticPayload
import com.meldatra.core.remotediagnostic.ReportResult
import com.meldatra.core.remotediagnostic.TaskDispatch
import com.meldatra.core.remotediagnostic.UploadLogResult

interface IRemoteDiagnosticRepository {
    fun parseCommand(businessMessageJson: String): RemoteDiagnosticCommand?
    fun bindAccount(environment: String, entryCode: String, userId: String)
    fun unbindAccount()
    suspend fun fetchPending(): TaskDispatch
    suspend fun ack(taskId: String): DiagnosticStatus
    suspend fun collect(): RemoteDiagnosticPayload
    suspend fun report(report: DiagnosticOutcome): ReportResult
    suspend fun uploadLog(taskId: String): UploadLogResult
}
