/*
 * Runs the device side of remote diagnostic tasks: it fetches pending tasks, acknowledges them,
 * collects latency, environment and SDK failure records, reports outcomes, and exports and uploads
 * SDK logs. Server calls go through the chat server and the private first helper, while SDK work
 * goes through the bridge. The constructor lambdas are invoked again on each call, so values such
 * as the environment or work directory are read fresh every time. A local code of -1 marks a
 * missing device id, a failed call or an absent body, as distinct from a non-zero server errCode.
 * bindAccount and unbindAccount only change the bridge scope.
 */
package com.meldatra.openim.repository

import com.google.gson.JsonArray
import com.meldatra.core.remotediagnostic.DiagnosticLogPackager
import com.meldatra.core.remotediagnostic.DiagnosticOutcome
import com.meldatra.core.remotediagnostic.DiagnosticStatus
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCommand
import com.meldatra.core.remotediagnostic.RemoteDiagnosticPayload
import com.meldatra.core.remotediagnostic.ReportResult
import com.meldatra.core.remotediagnostic.TaskDispatch
import com.meldatra.core.remotediagnostic.UploadLogResult
import com.meldatra.core.repository.contract.IRemoteDiagnosticRepository
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.LatencyMeasurement
import com.meldatra.openim.api.model.RemoteDiagnosticAckRequest
import com.meldatra.openim.bridge.DeviceIdProvider
import com.meldatra.openim.bridge.OpenIMDiagnosticBridge
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.mapper.RemoteDiagnosticEnvironment
import com.meldatra.openim.mapper.RemoteDiagnosticMapper
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Implements IRemoteDiagnosticRepository on top of the chat server ([chatServer]) and the SDK [bridge].
 * A missing device id or a failed server call degrades each method to a Failure / ReportError /
 * UploadLogFailure status instead of an exception.
 */
class IMRemoteDiagnosticRepository(
    private val chatServer: () -> ChatServerRepository,
    private val bridge: OpenIMDiagnosticBridge,
    private val measure: suspend () -> LatencyMeasurement,
    private val fileUploadDomain: () -> String,
    private val deviceIdProvider: DeviceIdProvider,
    private val environment: () -> RemoteDiagnosticEnvironment,
    private val workDir: () -> File,
    private val packager: DiagnosticLogPackager = DiagnosticLogPackager(),
    private val now: () -> Long = { System.currentTimeMillis() },
) : IRemoteDiagnosticRepository {

    /** The device id, truncated to [MAX_DEVICE_ID_LENGTH]; null when it is unavailable or blank. */
    private fun deviceId(): String? {
        // runCatching turns any exception from the provider into null, so callers see the same
        // result as a missing id.
        val raw = runCatching { deviceIdProvider.get() }.getOrNull()
        // For example, a 200-character id keeps its first 128 characters, and "  " becomes null.
        return raw?.takeIf { it.isNotBlank() }?.take(MAX_DEVICE_ID_LENGTH)
    }

    // Each character other than letters, digits, dot, underscore and hyphen is replaced
    // one-for-one, so "t/1 a" becomes "t_1_a" and no path separator reaches the file name.
    private fun fileSafe(value: String): String = UNSAFE_FILE_CHARACTERS.replace(value, "_")

    /**
     * The first response of a server request, or null on any non-cancellation failure.
     */
    private suspend fun <T> first(request: () -> Flow<ChatServerDataResponse<T>>): ChatServerDataResponse<T>? = try {
        // Only the first emission is used. A flow that completes empty makes first() throw
        // NoSuchElementException, which the generic catch turns into null.
        request().first()
    } catch (e: CancellationException) {
        // Cancellation is never swallowed.
        throw e
    } catch (e: Exception) {
        // Only the class name is logged.
        Timber.w("RemoteDiagnostic: call failed (%s)", e.javaClass.simpleName)
        // Callers map this null to their own -1 failure.
        null
    }

    /** (records, degraded reason): a failure yields an empty array plus ERR_<code> or "unreadable". */
    private suspend fun readFailureRecords(): Pair<JsonArray, String> {
        // When the SDK lacks records, the mapper alone decides the records and reason for the null
        // input.
        if (!bridge.supportsFailureRecords()) {
            return RemoteDiagnosticMapper.failureRecords(null)
        }
        // Flush first; a flush failure is tolerated.
        try {
            // The flush is bounded by FLUSH_TIMEOUT_MS (5000 ms) and runs before the read.
            bridge.flushFailureRecords(FLUSH_TIMEOUT_MS)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.d("RemoteDiagnostic: failure record flush failed (%s)", e.javaClass.simpleName)
        }
        return try {
            // For example, now() = 100,000,000 gives since = 13,600,000.
            val since = now() - DAY_MS
            RemoteDiagnosticMapper.failureRecords(bridge.getFailureRecords(since))
        } catch (e: CancellationException) {
            throw e
        } catch (e: OpenIMException) {
            // An OpenIMException with errCode 10002 yields the reason "ERR_10002".
            JsonArray() to "ERR_${e.errCode}"
        } catch (e: Exception) {
            // Records are optional, so any other failure degrades instead of propagating.
            JsonArray() to "unreadable"
        }
    }

    override suspend fun ack(taskId: String): DiagnosticStatus {
        // The device id is checked before any server call, so no request is sent without one.
        val id = deviceId() ?: return DiagnosticStatus.Failure(-1)
        val env = environment()
        // Blank environment fields are sent as "unknown". platformId is always 2.
        val request = RemoteDiagnosticAckRequest(
            taskId = taskId,
            deviceId = id,
            platformId = 2,
            deviceModel = env.deviceModel.ifBlank { UNKNOWN },
            osVersion = env.osVersion.ifBlank { UNKNOWN },
            appVersion = env.appVersion.ifBlank { UNKNOWN },
            sdkVersion = env.sdkVersion.ifBlank { UNKNOWN },
        )
        val data = first { chatServer().remoteDiagnosticAck(request) }
            ?: return DiagnosticStatus.Failure(-1)
        // Any non-zero server errCode is returned unchanged.
        if (data.errCode != 0) return DiagnosticStatus.Failure(data.errCode)
        val body = data.data ?: return DiagnosticStatus.Failure(-1)
        val raw = body.deviceStatus ?: return DiagnosticStatus.Failure(-1)
        // The match is exact and case-sensitive. Any other status string, such as "Running" or
        // "idle", goes into NotRunning as it is.
        return if (raw == DEVICE_STATUS_RUNNING) {
            // A missing expireAt becomes 0L.
            DiagnosticStatus.Running(expireAt = data.data?.expireAt ?: 0L)
        } else {
            DiagnosticStatus.NotRunning(raw)
        }
    }

    override fun bindAccount(environment: String, entryCode: String, userId: String) {
        // The scope is the three values as a JSON array string, for example ["prod","A1","u42"].
        val scope = JsonArray().apply {
            add(environment)
            add(entryCode)
            add(userId)
        }.toString()
        // A false result is only logged, and the caller is told nothing.
        if (!bridge.setScope(scope)) {
            Timber.d("RemoteDiagnostic: this SDK keeps no failure records")
        }
    }

    override suspend fun collect(): RemoteDiagnosticPayload {
        // Latency is measured first. now() is read later, so the network result's timestamp
        // follows the measurement.
        val latency = measure()
        // Best effort: an unavailable upload domain is reported as empty.
        val storageDomain = runCatching { fileUploadDomain() }.getOrDefault("")
        // The same records array instance goes into envInfo and into the payload's failureRecords.
        val (records, reason) = readFailureRecords()
        return RemoteDiagnosticPayload(
            networkResult = RemoteDiagnosticMapper.networkResult(
                latency,
                storageDomain,
                now(),
            ),
            envInfo = RemoteDiagnosticMapper.envInfo(
                environment = environment(),
                measurement = latency,
                fileUploadDomain = storageDomain,
                failureRecords = records,
                failureRecordsStatus = reason,
            ),
            failureRecords = records,
        )
    }

    override suspend fun fetchPending(): TaskDispatch {
        // Failure mapping follows ack: no response or no body gives -1, and a server error keeps
        // its errCode.
        val data = first { chatServer().remoteDiagnosticPending() }
            ?: return TaskDispatch.DispatchFailure(-1)
        if (data.errCode != 0) return TaskDispatch.DispatchFailure(data.errCode)
        val pending = data.data ?: return TaskDispatch.DispatchFailure(-1)
        // A task that the mapper cannot turn into a command yields NoCommand rather than a
        // failure.
        return RemoteDiagnosticMapper.toCommand(pending.task)
            ?.let { TaskDispatch.DispatchTask(it) } ?: TaskDispatch.NoCommand
    }

    // This is pure parsing and makes no server or SDK call.
    override fun parseCommand(businessMessageJson: String): RemoteDiagnosticCommand? =
        RemoteDiagnosticMapper.parseCommand(businessMessageJson)

    override suspend fun report(report: DiagnosticOutcome): ReportResult {
        val id = deviceId() ?: return ReportResult.ReportError(-1)
        val data = first { chatServer().remoteDiagnosticReport(RemoteDiagnosticMapper.reportBody(id, report)) }
            ?: return ReportResult.ReportError(-1)
        // Only errCode 0 counts as success.
        return if (data.errCode == 0) ReportResult.ReportSuccess else ReportResult.ReportError(data.errCode)
    }

    override fun unbindAccount() {
        // The setScope result is ignored here, unlike in bindAccount.
        bridge.setScope("")
    }

    override suspend fun uploadLog(taskId: String): UploadLogResult {
        // Support is checked before the device id, so an unsupported SDK reports this reason even
        // when the id is missing.
        if (!bridge.supportsLogExport()) {
            return UploadLogResult.UploadLogFailure("sdk log export is not supported by this sdk version")
        }
        val id = deviceId() ?: return UploadLogResult.UploadLogFailure("device id unavailable")
        // For example, taskId "t/1" and id "dev 9" give "diaglog_t_1_dev_9.zip".
        val fileName = "${LOG_NAME_PREFIX}_${fileSafe(taskId)}_${fileSafe(id)}.zip"
        val dir = workDir()
        // The mkdirs result is ignored. If the directory cannot be used, the packager's exception
        // becomes an "sdk log export failed" result.
        dir.mkdirs()
        val zip = File(dir, fileName)
        var sdkLogs: File? = null
        try {
            val since = now() - DAY_MS
            val packaged = try {
                // The packager passes an attempt value into each export call. sdkLogs holds the
                // latest exported file so that finally can delete it.
                packager.pack(zip) { attempt ->
                    File(bridge.exportLogs(since, attempt)).also { sdkLogs = it }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: OpenIMException) {
                // Returns from inside this try still run the finally cleanup.
                return UploadLogResult.UploadLogFailure("sdk log export failed: ERR_${e.errCode}")
            } catch (e: Exception) {
                return UploadLogResult.UploadLogFailure("sdk log export failed: ${e.javaClass.simpleName}")
            }
            if (packaged == null) {
                // A null from the packager is reported as a size-limit failure.
                return UploadLogResult.UploadLogFailure("sdk log does not fit in the size limit")
            }
            return try {
                // The sanitized file name is also the upload name.
                val url = bridge.uploadLog(packaged, fileName)
                // A blank URL is an UploadLogError. Failures before the upload use
                // UploadLogFailure and failures during it use UploadLogError.
                if (url.isBlank()) {
                    UploadLogResult.UploadLogError("empty upload result")
                } else {
                    UploadLogResult.UploadLogSuccess(url)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: OpenIMException) {
                UploadLogResult.UploadLogError("ERR_${e.errCode}")
            } catch (e: Exception) {
                UploadLogResult.UploadLogError(e.javaClass.simpleName)
            }
        } finally {
            // Remove the zip and the file the SDK exported.
            zip.delete()
            // sdkLogs stays null when the export never ran, for example after an early packager
            // exception.
            sdkLogs?.delete()
        }
    }

    private companion object {
        /**
         * This is the wait bound passed to flushFailureRecords.
         */
        const val FLUSH_TIMEOUT_MS = 5_000L

        /** One day in milliseconds; failure records and logs cover the last day. */
        const val DAY_MS = 86_400_000L

        /**
         * This value replaces blank environment fields in the ack request.
         */
        const val UNKNOWN = "unknown"

        /** Longer device ids are truncated to this length. */
        const val MAX_DEVICE_ID_LENGTH = 128

        /** Characters replaced in the log file name. */
        val UNSAFE_FILE_CHARACTERS = Regex("[^A-Za-z0-9._-]")

        /** Prefix of the log file name: diaglog_<task id>_<device id>.zip. */
        const val LOG_NAME_PREFIX = "diaglog"

        /**
         * This is the only device status mapped to Running.
         */
        const val DEVICE_STATUS_RUNNING = "running"
    }
}
