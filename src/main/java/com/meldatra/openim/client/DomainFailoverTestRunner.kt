/*
 * Runs a domain failover diagnostic for one failover type and then checks that the matching real
 * function still works. The core diagnostic is reached by reflection and awaited through
 * awaitOpenIM, and its JSON answer is parsed into a mechanism result. After that, a type-specific
 * check runs: an API call, a WebSocket round trip, a file upload, or an upload followed by a
 * download. run holds a local current result, replaces it at each stage and pushes it through
 * onProgress. The helpers report problems by throwing StepFailure, which run turns into a COMPLETE
 * result carrying the failure code. Reflection lookups are repeated on every call and nothing is
 * cached.
 */
package com.meldatra.openim.client

import android.content.Context
import com.meldatra.core.repository.contract.DomainActualTestResult
import com.meldatra.core.repository.contract.DomainActualTestStatus
import com.meldatra.core.repository.contract.DomainFailoverCaseResult
import com.meldatra.core.repository.contract.DomainFailoverMechanismResult
import com.meldatra.core.repository.contract.DomainFailoverStage
import com.meldatra.core.repository.contract.DomainFailoverTarget
import com.meldatra.core.repository.contract.DomainFailoverTestFailure
import com.meldatra.core.repository.contract.DomainFailoverType
import com.meldatra.core.repository.contract.IDomainFailoverTestRunner
import com.meldatra.openim.bridge.OpenIMMediaTransport
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.BaseImpl
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.LastOnlineInfo
import io.openim.android.sdk.models.PutArgs
import io.openim.android.sdk.utils.ParamsUtil
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import open_im_sdk_callback.Base
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds only the client manager and the application context, so no state carries over from one run
 * to the next.
 */
class DomainFailoverTestRunner(
    private val openIMClientManager: OpenIMClientManager,
    context: Context
) : IDomainFailoverTestRunner
{
    // Used only to reach cacheDir for the temporary test files.
    private val applicationContext = context.applicationContext

    // True only when the reflected diagnostic method resolves and every failover type reports a
    // non-blank current domain; each read repeats all of these reflection calls.
    override val isAvailable: Boolean
        get() = diagnosticMethodOrNull() != null &&
            DomainFailoverType.entries.all { currentDomain(it).isNotBlank() }

    // Pairs the placeholder .invalid label with the currently configured domain; run later
    // replaces this target with the from and to values reported by the core.
    override fun targetFor(type: DomainFailoverType): DomainFailoverTarget
    {
        return DomainFailoverTarget(
            type,
            type.invalidDomainLabel(),
            currentDomain(type)
        )
    }

    // Stages advance as VERIFYING_SWITCH, then the type stage with actual RUNNING, then COMPLETE.
    // The two early exits return without calling onProgress, so for those cases callers see only
    // the returned value.
    override suspend fun run(
        type: DomainFailoverType,
        onProgress: (DomainFailoverCaseResult) -> Unit
    ): DomainFailoverCaseResult = withContext(Dispatchers.IO)
    {
        var current = DomainFailoverCaseResult(targetFor(type))
        // Keeps current in step with what was last reported, so fail builds on the latest stage.
        fun update(next: DomainFailoverCaseResult)
        {
            current = next
            onProgress(next)
        }

        // If verification had started (actual is RUNNING), actual becomes FAILED. Otherwise the
        // existing actual is kept unchanged, which happens when the core step itself failed.
        fun fail(failure: DomainFailoverTestFailure): DomainFailoverCaseResult
        {
            val previousRunning = current.actual.status == DomainActualTestStatus.RUNNING
            val final = current.copy(
                stage = DomainFailoverStage.COMPLETE,
                actual = current.actual.takeUnless { previousRunning }
                    ?: DomainActualTestResult(DomainActualTestStatus.FAILED),
                failure = failure
            )
            update(final)
            return final
        }

        if (!isAvailable)
        {
            return@withContext current.copy(
                stage = DomainFailoverStage.COMPLETE,
                failure = DomainFailoverTestFailure.UNAVAILABLE
            )
        }

        // A missing SDK session is recorded as SKIPPED_NOT_LOGGED_IN rather than FAILED.
        if (!openIMClientManager.isSdkSessionActive())
        {
            return@withContext current.copy(
                stage = DomainFailoverStage.COMPLETE,
                actual = DomainActualTestResult(
                    status = DomainActualTestStatus.SKIPPED_NOT_LOGGED_IN
                ),
                failure = DomainFailoverTestFailure.LOGIN_REQUIRED
            )
        }

        // The millisecond suffix keeps operation IDs distinct across repeated runs of the same
        // type.
        val operationID = "domainFailoverDiagnostic-${type.sdkValue}-${System.currentTimeMillis()}"
        return@withContext try
        {
            update(current.copy(stage = DomainFailoverStage.VERIFYING_SWITCH))
            val rawResult = runCoreDiagnostic(operationID, type)
            val result = parseMechanismResult(type, rawResult)
            // The target is replaced with the domains the core reports actually switching between.
            current = current.copy(
                target = DomainFailoverTarget(
                    type,
                    result.from,
                    result.to
                ),
                mechanism = result
            )

            update(current)
            // Restore is checked before the pass flag, so a failed restore is reported even when
            // validation passed.
            if (!result.restoreSucceeded)
            {
                throw StepFailure(DomainFailoverTestFailure.RESTORE_FAILED)
            }
            if (!result.passed)
            {
                throw StepFailure(DomainFailoverTestFailure.CORE_VALIDATION_FAILED)
            }

            // actual is set to RUNNING before verification so that fail can tell a verification
            // failure from a core failure.
            current = current.copy(
                stage = stageFor(type),
                actual = DomainActualTestResult(
                    status = DomainActualTestStatus.RUNNING
                )
            )
            update(current)

            // true for upload and download, because those checks leave an uploaded object on the
            // server.
            val normalFunctionVerified = verifyActualFunction(type)
            // This final result is returned and reported, but current is not reassigned since
            // nothing follows.
            current.copy(
                stage = DomainFailoverStage.COMPLETE,
                actual = DomainActualTestResult(
                    status = DomainActualTestStatus.PASSED,
                    uploadedObjectMayRemain = normalFunctionVerified
                )
            ).also(onProgress)
        }
        catch (t: TimeoutCancellationException)
        {
            Timber.tag(TAG).e(t, "Domain failover diagnostic timed out for %s", type.sdkValue)
            fail(DomainFailoverTestFailure.SDK_CALL_FAILED)
        }
        catch (t: CancellationException)
        {
            // Genuine cancellation is rethrown so the calling coroutine is cancelled rather than
            // reported as a failed test.
            throw t
        }
        catch (t: StepFailure)
        {
            fail(t.failure)
        }
        catch (throwable: Throwable)
        {
            // Core errors thrown through Method.invoke arrive wrapped in
            // InvocationTargetException; the inner cause is the one logged.
            val cause = unwrapReflectionException(throwable)
            Timber.tag(TAG).e(cause, "Domain failover diagnostic failed for %s", type.sdkValue)
            fail(DomainFailoverTestFailure.SDK_CALL_FAILED)
        }
    }

    // Uses the reserved .invalid top-level domain, which never resolves.
    private fun DomainFailoverType.invalidDomainLabel(): String = when (this)
    {
        DomainFailoverType.API -> "https://openim-api-test.invalid"
        DomainFailoverType.WEB_SOCKET -> "wss://openim-ws-test.invalid"
        DomainFailoverType.FILE_UPLOAD -> "https://openim-upload-test.invalid"
        DomainFailoverType.FILE_DOWNLOAD -> "https://openim-download-test.invalid"
    }

    private fun parseMechanismResult(
        expectedType: DomainFailoverType,
        rawJson: String
    ): DomainFailoverMechanismResult
    {
        // Any Exception from the parser becomes CORE_RESULT_INVALID; Errors are not caught here.
        return try
        {
            DomainFailoverResultParser.parse(expectedType, rawJson)
        }
        catch (_: Exception)
        {
            throw StepFailure(DomainFailoverTestFailure.CORE_RESULT_INVALID)
        }
    }

    private suspend fun runCoreDiagnostic(
        operationID: String,
        type: DomainFailoverType
    ): String
    {
        // 45000 + 20000 = 65000 ms, so the core's own 45 s limit can fire and report through the
        // callback before this coroutine gives up.
        return withTimeout(CORE_TIMEOUT_MS + CALLBACK_GRACE_MS)
        {
            awaitOpenIM<String>
            { callback ->
                val method = diagnosticMethodOrNull()
                    ?: throw StepFailure(DomainFailoverTestFailure.UNAVAILABLE)
                // Static call with null as the receiver; the argument order must match the
                // signature resolved in diagnosticMethodOrNull.
                method.invoke(
                    null,
                    BaseImpl.stringBase(callback),
                    operationID,
                    type.sdkValue,
                    CORE_TIMEOUT_MS
                )
            }
        }
    }

    // The returned flag means an uploaded test object may remain on the server.
    private suspend fun verifyActualFunction(type: DomainFailoverType): Boolean
    {
        return when (type)
        {
            DomainFailoverType.API ->
            {
                verifyAPI()
                false
            }

            DomainFailoverType.WEB_SOCKET ->
            {
                verifyWebSocket()
                false
            }

            DomainFailoverType.FILE_UPLOAD ->
            {
                val file = createTestFile()
                try
                {
                    upload(file)
                    true
                }
                finally
                {
                    // The temporary file is deleted whether or not the upload succeeds.
                    file.delete()
                }
            }

            DomainFailoverType.FILE_DOWNLOAD ->
            {
                verifyDownload()
                true
            }
        }
    }

    private suspend fun verifyAPI()
    {
        try
        {
            // The request is sent even for a blank user ID; the blank case is rejected only after
            // the call returns.
            val currentUserID = openIMClientManager.getCurrentUserID()
            val last = withTimeout(API_TIMEOUT_MS)
            {
                awaitOpenIM<List<LastOnlineInfo>>
                { callback ->
                    OpenIMClient.getInstance().userInfoManager.getUsersLastOnline(
                        callback,
                        listOf(currentUserID)
                    )
                }
            }
            // Success requires the response to contain an entry for the current user, not just a
            // completed call.
            if (currentUserID.isBlank() || last.none { it.userID == currentUserID })
            {
                throw StepFailure(DomainFailoverTestFailure.API_REQUEST_FAILED)
            }
        }
        catch (t: CancellationException)
        {
            throw t
        }
        catch (t: StepFailure)
        {
            throw t
        }
        catch (t: Throwable)
        {
            Timber.tag(TAG).e(t, "Actual API verification failed")
            throw StepFailure(DomainFailoverTestFailure.API_REQUEST_FAILED)
        }
    }

    private suspend fun verifyWebSocket()
    {
        try
        {
            // The outer 10 s bounds the whole measurement, while the 5 s passed in bounds the RTT
            // probe. A null from the timeout becomes WS_RECONNECT_TIMEOUT.
            val measurement = withTimeoutOrNull(WS_TIMEOUT_MS)
            {
                openIMClientManager.measureCurrentLatency(WS_RTT_TIMEOUT_MS)
            } ?: throw StepFailure(DomainFailoverTestFailure.WS_RECONNECT_TIMEOUT)

            val ws = measurement.ws
            // All four conditions must hold: ws was measured, a ws result exists, it is healthy,
            // and its latency is non-negative.
            if ("ws" !in measurement.measuredTypes || ws == null || !ws.healthy || ws.latencyMs < 0L)
            {
                throw StepFailure(DomainFailoverTestFailure.WS_RECONNECT_TIMEOUT)
            }
        }
        catch (t: CancellationException)
        {
            throw t
        }
        catch (t: StepFailure)
        {
            throw t
        }
        catch (t: Throwable)
        {
            Timber.tag(TAG).e(t, "Actual WebSocket RTT verification failed")
            throw StepFailure(DomainFailoverTestFailure.WS_RECONNECT_TIMEOUT)
        }
    }

    // Uploads a fresh fixture, streams it back from the returned URL and compares SHA-256 digests.
    // Failures inside upload keep their FILE_UPLOAD_FAILED code because StepFailure is rethrown
    // unchanged.
    private suspend fun verifyDownload()
    {
        val source = createTestFile()
        try
        {
            val uploadedURL = upload(source)
            val downloaded = withTimeout(DOWNLOAD_TIMEOUT_MS)
            {
                OpenIMMediaTransport.withStream(uploadedURL) { it.readBytes() }
            }
            val sourceHash = source.readBytes().sha256()
            val downloadedHash = downloaded.sha256()
            // MessageDigest.isEqual compares the digest bytes rather than array identity.
            if (!MessageDigest.isEqual(sourceHash, downloadedHash))
            {
                throw StepFailure(DomainFailoverTestFailure.FILE_CONTENT_MISMATCH)
            }
        }
        catch (t: CancellationException)
        {
            throw t
        }
        catch (t: StepFailure)
        {
            throw t
        }
        catch (t: Throwable)
        {
            Timber.tag(TAG).e(t, "Actual file download verification failed")
            throw StepFailure(DomainFailoverTestFailure.FILE_DOWNLOAD_FAILED)
        }
        finally
        {
            // The source fixture is removed on every path, including cancellation.
            source.delete()
        }
    }

    private suspend fun upload(file: File): String
    {
        try
        {
            return withTimeout(UPLOAD_TIMEOUT_MS)
            {
                val result = awaitOpenIM<String>
                { callback ->
                    OpenIMClient.getInstance().uploadFile(
                        callback,
                        object : OnPutFileListener { },
                        PutArgs(file.absolutePath)
                    )
                }
                // The SDK may answer with a JSON object carrying the URL or with the plain URL.
                val url = runCatching { JSONObject(result).optString("url", result) }.getOrDefault(result)
                // An empty answer, or a JSON url field holding an empty string, is treated as a
                // failed upload.
                if (url.isBlank())
                {
                    throw StepFailure(DomainFailoverTestFailure.FILE_UPLOAD_FAILED)
                }
                url
            }
        }
        catch (t: CancellationException)
        {
            throw t
        }
        catch (t: StepFailure)
        {
            throw t
        }
        catch (t: Throwable)
        {
            Timber.tag(TAG).e(t, "Actual file upload verification failed")
            throw StepFailure(DomainFailoverTestFailure.FILE_UPLOAD_FAILED)
        }
    }

    private fun createTestFile(): File
    {
        // Each call creates a new uniquely named file in the cache dir; callers own it and must
        // delete it.
        return File.createTempFile("openim_domain_diagnostic_", ".txt", applicationContext.cacheDir)
            .also { file -> file.writeBytes(TEST_FILE_BYTES) }
    }

    private fun currentDomain(type: DomainFailoverType): String
    {
        // Any failure, such as a missing class, a missing method or a null return, yields "", and
        // a blank domain makes isAvailable false.
        return runCatching()
        {
            val coreClass = coreClass()
            val methodName = when (type)
            {
                DomainFailoverType.API -> "getAPIDomain"
                DomainFailoverType.WEB_SOCKET -> "getWSDomain"
                DomainFailoverType.FILE_UPLOAD -> "getFileUploadDomain"
                DomainFailoverType.FILE_DOWNLOAD -> "getFileDownloadDomain"
            }
            coreClass.getMethod(methodName, String::class.java)
                .invoke(null, ParamsUtil.buildOperationID())
                ?.toString()
                .orEmpty()
        }.getOrDefault("")
    }

    private fun coreClass(): Class<*> = Class.forName(CORE_CLASS_NAME)

    // Resolves the static method with the signature Base, String, String and primitive long. It
    // returns null when the class or the method cannot be found.
    private fun diagnosticMethodOrNull(): Method?
    {
        return runCatching()
        {
            coreClass().getMethod(
                RUN_DIAGNOSTIC_METHOD,
                Base::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType
            )
        }.getOrNull()
    }

    // Stage shown while the real-function check for each type is running.
    private fun stageFor(type: DomainFailoverType): DomainFailoverStage = when (type)
    {
        DomainFailoverType.API -> DomainFailoverStage.VERIFYING_API
        DomainFailoverType.WEB_SOCKET -> DomainFailoverStage.RECONNECTING_WS
        DomainFailoverType.FILE_UPLOAD -> DomainFailoverStage.UPLOADING_FILE
        DomainFailoverType.FILE_DOWNLOAD -> DomainFailoverStage.DOWNLOADING_FILE
    }

    private fun ByteArray.sha256(): ByteArray = MessageDigest.getInstance("SHA-256").digest(this)

    private fun unwrapReflectionException(error: Throwable): Throwable
    {
        // Only one level of wrapping is removed.
        val invocation = error as? InvocationTargetException
        return invocation?.targetException ?: error
    }

    // Carries a failure code from the helpers up to run; it has no message or cause.
    class StepFailure(val failure: DomainFailoverTestFailure) : RuntimeException()

    private companion object
    {
        const val TAG = "DomainFailoverDiagnostic"
        const val RUN_DIAGNOSTIC_METHOD = "runDomainFailoverDiagnostic"
        const val CORE_CLASS_NAME = "open_im_sdk.Open_im_sdk"
        // The core's own limit is also passed to the diagnostic as its timeout argument.
        const val CORE_TIMEOUT_MS = 45_000L
        const val CALLBACK_GRACE_MS = 20_000L
        const val API_TIMEOUT_MS = 15_000L
        const val WS_TIMEOUT_MS = 10_000L
        const val WS_RTT_TIMEOUT_MS = 5_000L
        const val UPLOAD_TIMEOUT_MS = 60_000L
        const val DOWNLOAD_TIMEOUT_MS = 30_000L
        // 32 copies of a 43-byte line, giving a 1376-byte fixture.
        val TEST_FILE_BYTES = "OpenIM domain failover diagnostic fixture.\n".repeat(32).toByteArray()
    }
}
