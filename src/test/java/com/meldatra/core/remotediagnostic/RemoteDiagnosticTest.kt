/*
 * Checks the remote diagnostic coordinator with a scripted repository. Business messages carry a
 * task id and a number. Each task is acknowledged, collected, has its log uploaded and its outcome
 * reported, and the calls are logged in order. Ack statuses and report results are consumed from
 * queues, and collection can be made to throw. The store keeps tasks for user me, so duplicates
 * are skipped and tasks that were refused, or whose report failed, are tried again after a sync.
 */
package com.meldatra.core.remotediagnostic

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.contract.IRemoteDiagnosticRepository
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.runCurrent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Remote diagnostics: a server task is acknowledged, collected, its log uploaded and reported once per user. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class RemoteDiagnosticTest {

    private val scope = TestScope()
    private val log = mutableListOf<String>()
    private val acks = ArrayDeque<DiagnosticStatus>()
    private val reports = ArrayDeque<ReportResult>()
    /**
     * This is what fetchPending returns when a sync finishes; it stays NoCommand until the second
     * test sets a task.
     */
    private var pending: TaskDispatch = TaskDispatch.NoCommand
    private var collectFails = false

    private val repository = object : IRemoteDiagnosticRepository {
        // Parses "taskId:number", and with the clock fixed at 1,000 the test expects 999 to count
        // as expired and 0 not to.
        override fun parseCommand(businessMessageJson: String) =
            businessMessageJson.split(':').let { RemoteDiagnosticCommand(it[0], it[1].toLong()) }
        override fun bindAccount(environment: String, entryCode: String, userId: String) = Unit
        override fun unbindAccount() = Unit
        override suspend fun fetchPending() = pending
        override suspend fun ack(taskId: String): DiagnosticStatus { log += "ack $taskId"; return acks.removeFirst() }
        override suspend fun collect(): RemoteDiagnosticPayload {
            // check throws IllegalStateException, which the expected log shows as the fail reason
            // in the report.
            check(!collectFails)
            return RemoteDiagnosticPayload(JsonObject(), JsonObject(), JsonArray())
        }
        override suspend fun uploadLog(taskId: String) = UploadLogResult.UploadLogSuccess("log/$taskId")
        override suspend fun report(report: DiagnosticOutcome): ReportResult {
            log += when (report) {
                is DiagnosticOutcome.Completed -> "report ${report.taskId} ${report.logFileUrl}"
                is DiagnosticOutcome.Failed -> "report ${report.taskId} failed ${report.failReason}"
            }
            return reports.removeFirst()
        }
    }

    private val coordinator = RemoteDiagnosticCoordinator(
        repository, RemoteDiagnosticStore(PreferencesManager(RuntimeEnvironment.getApplication())), { "me" }, scope, { 1_000L },
    )

    @Test
    fun taskFromBusinessMessageIsReportedOnce() {
        acks += DiagnosticStatus.Running(5_000)
        reports += ReportResult.ReportSuccess
        coordinator.onBusinessMessage("t1:0")
        scope.runCurrent()
        // The same task arriving a second time must not be acknowledged or reported again.
        coordinator.onBusinessMessage("t1:0")
        scope.runCurrent()
        assertEquals(listOf("ack t1", "report t1 log/t1"), log)
    }

    @Test
    fun refusedOrUnacknowledgedTasksAreRetriedFromTheStoreExpiredAndStoppedOnesAreNot() {
        // A 500 from ack leaves t1 unreported but kept for a later retry.
        acks += DiagnosticStatus.Failure(500)
        coordinator.onBusinessMessage("t1:0")
        acks += DiagnosticStatus.Running(5_000)
        // t2 is acknowledged but collection throws, so a failure is reported, and that report
        // itself errors with 7.
        reports += ReportResult.ReportError(7)
        collectFails = true
        coordinator.onBusinessMessage("t2:0")
        // This task is not acknowledged because its deadline has passed.
        coordinator.onBusinessMessage("old:999")
        // NotRunning stops t3 for good, so it is not retried below.
        acks += DiagnosticStatus.NotRunning("stopped")
        coordinator.onBusinessMessage("t3:0")
        scope.runCurrent()
        assertEquals(listOf("ack t1", "ack t2", "report t2 failed IllegalStateException", "ack t3"), log)

        log.clear()
        collectFails = false
        pending = TaskDispatch.DispatchTask(RemoteDiagnosticCommand("t4", 0))
        // Three acks and three successful reports are queued, one for each task run after the
        // sync.
        repeat(3) { acks += DiagnosticStatus.Running(5_000); reports += ReportResult.ReportSuccess }
        coordinator.onSyncFinished(true)
        scope.runCurrent()
        // The fetched pending task t4 runs first, then the stored t1 and t2, while t3 and old stay
        // gone.
        assertEquals(listOf("ack t4", "report t4 log/t4", "ack t1", "report t1 log/t1", "ack t2", "report t2 log/t2"), log)
    }
}
