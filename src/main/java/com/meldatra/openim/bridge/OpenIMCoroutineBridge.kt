/*
 * Wraps OpenIM SDK callback APIs as suspending functions. Each builds a callback object, passes it
 * to the caller's block that starts the SDK call, and resumes the coroutine with the result or an
 * OpenIMException. Every resume is skipped once the coroutine is no longer active, so callbacks
 * arriving after cancellation are dropped.
 */
package com.meldatra.openim.bridge

import com.meldatra.openim.event.OpenIMEventHub
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBaseWithErrorDetail
import io.openim.android.sdk.listener.OnMsgSendCallbackWithErrorDetail
import io.openim.android.sdk.models.Message
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

suspend fun <T> awaitOpenIM(block: (OnBaseWithErrorDetail<T>) -> Unit): T =
        awaitOpenIMWithErrorDetail { block(it) }

suspend fun awaitOpenIMSend(
        onProgress: ((Long) -> Unit)? = null,
        onSuccessObserved: ((Message) -> Unit)? = null,
        onTerminalObserved: (() -> Unit)? = null,
        block: (OnMsgSendCallbackWithErrorDetail) -> Unit
): Message = awaitOpenIMSendWithErrorDetail(onProgress, onSuccessObserved, onTerminalObserved) { block(it) }

suspend fun awaitOpenIMSendWithErrorDetail(
        onProgress: ((Long) -> Unit)? = null,
        onSuccessObserved: ((Message) -> Unit)? = null,
        onTerminalObserved: (() -> Unit)? = null,
        block: (OnMsgSendCallbackWithErrorDetail) -> Unit
): Message {
    val startTime = System.currentTimeMillis()
    // Ensures only the first of onSuccess or onErrorDetail runs the observers and resumes; any
    // later terminal callback returns early.
    val completed = AtomicBoolean(false)
    return suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation {
            Timber.w("[SEND_TIMEOUT] awaitOpenIMSend wait cancelled after ${System.currentTimeMillis() - startTime}ms; native send may still complete")
        }
        block(object : OnMsgSendCallbackWithErrorDetail {
            override fun onProgress(progress: Long) {
                // Progress is forwarded only before a terminal callback arrives and while the
                // coroutine is still waiting.
                if (!completed.get() && cont.isActive) {
                    onProgress?.invoke(progress)
                }
            }

            override fun onSuccess(data: Message?) {
                if (!completed.compareAndSet(false, true)) return
                try {
                    // A throwing success observer is logged and swallowed, so it can't block the
                    // terminal observer or the resume.
                    data?.let { runCatching { onSuccessObserved?.invoke(it) }.onFailure { error -> Timber.e(error, "Send success observer failed") } }
                } finally {
                    // Runs even if the success path throws, so the terminal observer fires once
                    // for whichever terminal callback wins.
                    onTerminalObserved?.invoke()
                }
                val elapsed = System.currentTimeMillis() - startTime
                Timber.d("[SEND_TIMEOUT] onSuccess after ${elapsed}ms: clientMsgID=${data?.clientMsgID}")
                if (cont.isActive) {
                    if (data != null) {
                        cont.resume(data)
                    } else {
                        // A success that carries no message is still reported as a failure with
                        // code -1.
                        cont.resumeWithException(OpenIMException(-1, "Send message returned null"))
                    }
                }
            }

            override fun onErrorDetail(code: Int, error: String?, detail: String?) {
                if (!completed.compareAndSet(false, true)) return
                onTerminalObserved?.invoke()
                val elapsed = System.currentTimeMillis() - startTime
                Timber.d("[SEND_TIMEOUT] onError after ${elapsed}ms: code=$code, error=$error")
                if (cont.isActive) {
                    cont.resumeWithException(OpenIMException(code, error ?: "Unknown error", detail ?: ""))
                }
            }
        })
    }
}

suspend fun <T> awaitOpenIMWithErrorDetail(block: (OnBaseWithErrorDetail<T>) -> Unit): T =
    suspendCancellableCoroutine { cont ->
        block(object : OnBaseWithErrorDetail<T> {
            override fun onSuccess(data: T) {
                if (cont.isActive) {
                    cont.resume(data)
                }
            }

            override fun onErrorDetail(code: Int, error: String?, detail: String?) {
                // For error code 10009, a token-expired recovery event is emitted only when the
                // event hub reports login ready and the SDK's login status isn't 3. Any exception
                // from this check is logged, not thrown, and the error is still delivered below.
                if (code == 10009) {
                    runCatching {
                        if (OpenIMEventHub.loginReadyForCrossCheck &&
                            OpenIMClient.getInstance().loginStatus != 3
                        ) {
                            OpenIMEventHub.emitTokenExpiredRecovery()
                        }
                    }.onFailure { Timber.w(it, "awaitOpenIM 10009 recovery cross-check failed") }
                }
                if (cont.isActive) {
                    cont.resumeWithException(OpenIMException(code, error ?: "Unknown error", detail ?: ""))
                }
            }
        })
    }
