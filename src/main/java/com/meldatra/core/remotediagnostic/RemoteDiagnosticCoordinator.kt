package com.meldatra.core.remotediagnostic

import com.meldatra.core.repository.contract.IRemoteDiagnosticRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Answers the server's requests for a device diagnosis: a task arrives as a business message or
 * is fetched (after sync, on returning to the foreground); the coordinator confirms it is still
 * running, collects network and environment data, uploads the SDK log and reports the result.
 * Tasks are stored per user, so a task is reported once even across restarts.
 */
class RemoteDiagnosticCoordinator(
    internal val repository: IRemoteDiagnosticRepository,
    private val store: RemoteDiagnosticStore,
    private val currentUserIdProvider: () -> String,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val clock: () -> Long = SystemClock,
) {
    /** Runs one task at a time. */
    private val mutex = Mutex()

    /** A diagnosis for one task of one user. */
    inner class Run(val ownerUserId: String, val command: RemoteDiagnosticCommand) {

        /** Carries the task through ack, collect, log upload and report; false when it must be retried later. */
        suspend fun execute(): Boolean {
            val taskId = command.taskId
            when (val status = repository.ack(taskId)) {
                is DiagnosticStatus.Running -> updateTask(ownerUserId, taskId, ExpireAtTransform(status.expireAt))
                is DiagnosticStatus.NotRunning -> {
                    Timber.i("RemoteDiagnostic: task %s not running (%s)", taskId, status.deviceStatus)
                    updateTask(ownerUserId, taskId, MarkDoneTransform)
                    return true
                }
                is DiagnosticStatus.Failure -> {
                    Timber.w("RemoteDiagnostic: ack failed, errCode=%d", status.errCode)
                    return false
                }
            }
            val outcome: DiagnosticOutcome = try {
                val payload = repository.collect()
                when (val log = repository.uploadLog(taskId)) {
                    is UploadLogResult.UploadLogSuccess -> DiagnosticOutcome.Completed(taskId, payload, log.url, null)
                    is UploadLogResult.UploadLogFailure -> DiagnosticOutcome.Completed(taskId, payload, null, log.reason)
                    is UploadLogResult.UploadLogError -> DiagnosticOutcome.Completed(taskId, payload, null, log.reason)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                DiagnosticOutcome.Failed(taskId, e.javaClass.simpleName)
            }
            return when (val result = lastReportResult(outcome)) {
                ReportResult.ReportSuccess -> {
                    store.update { state ->
                        state.copy(
                            tasks = state.tasks.map { if (it.ownerUserId == ownerUserId && it.taskId == taskId) MarkDoneTransform(it) else it },
                            reportedTaskKeys = state.reportedTaskKeys + "$ownerUserId|$taskId",
                        )
                    }
                    true
                }
                is ReportResult.ReportError -> {
                    Timber.w("RemoteDiagnostic: report refused, errCode=%d", result.errCode)
                    false
                }
            }
        }
    }

    /** A business message; one carrying a diagnostic command starts that task. */
    fun onBusinessMessage(body: String) {
        val command = try {
            repository.parseCommand(body)
        } catch (e: Exception) {
            null
        } ?: return
        start(command)
    }

    /** After a sync the server may hold a task for this device. */
    fun onSyncFinished(success: Boolean) {
        if (success) checkRemoteDiagnostic()
    }

    /**
     * A signed-in session of [userId] in [entryCode]'s organisation began: a task the server or the
     * store holds for this user runs now. A session with a blank part asks nothing.
     */
    fun startSession(environment: String, entryCode: String, userId: String) {
        if (listOf(environment, entryCode, userId).any(String::isBlank)) return
        Timber.d("RemoteDiagnostic: session started (%s)", environment)
        checkRemoteDiagnostic()
    }

    /** Asks the server for a pending task and runs it; also retries stored unfinished tasks. */
    fun checkRemoteDiagnostic() {
        val owner = currentUserIdProvider()
        if (owner.isBlank()) return
        scope.launch {
            try {
                when (val dispatch = fetchPendingResult()) {
                    is TaskDispatch.DispatchTask -> run(owner, dispatch.command)
                    is TaskDispatch.DispatchFailure -> Timber.w("RemoteDiagnostic: fetch failed, errCode=%d", dispatch.errCode)
                    else -> Unit
                }
                store.load().tasks
                    .filter { it.ownerUserId == owner && !it.done }
                    .forEach { run(owner, RemoteDiagnosticCommand(it.taskId, it.expireAt)) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "RemoteDiagnostic: check failed")
            }
        }
    }

    private fun start(command: RemoteDiagnosticCommand) {
        val owner = currentUserIdProvider()
        if (owner.isBlank()) return
        scope.launch {
            try {
                run(owner, command)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "RemoteDiagnostic: task %s failed", command.taskId)
            }
        }
    }

    private suspend fun run(owner: String, command: RemoteDiagnosticCommand) = mutex.withLock {
        // The user may have switched while the task waited.
        if (currentUserIdProvider() != owner) return@withLock
        val state = store.load()
        val task = RemoteDiagnosticTask(owner, command.taskId, command.expireAt)
        if (RemoteDiagnosticTaskFilter(state.reportedTaskKeys, owner)(task)) return@withLock
        val stored = state.tasks.firstOrNull { it.ownerUserId == owner && it.taskId == command.taskId }
        if (stored?.done == true) return@withLock
        // An expired task is dropped unrun (0 means the server gave no expiry).
        if (command.expireAt in 1 until clock()) {
            updateTask(owner, command.taskId, MarkDoneTransform)
            return@withLock
        }
        if (stored == null) store.update { it.copy(tasks = it.tasks + task) }
        Run(owner, command).executeStep()
    }

    private fun updateTask(owner: String, taskId: String, transform: (RemoteDiagnosticTask) -> RemoteDiagnosticTask) {
        store.update { state ->
            state.copy(tasks = state.tasks.map { if (it.ownerUserId == owner && it.taskId == taskId) transform(it) else it })
        }
    }
}
