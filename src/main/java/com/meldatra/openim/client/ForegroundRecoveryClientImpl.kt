/*
 * Runs recovery steps on the native client for the coordinator, bridging each callback through
 * awaitRecoveryCallback. Every operation is skipped when the caller's session no longer equals the
 * current one. The suspending ones check again after the await, so a replaced session gets UNKNOWN
 * or false. Gson parse failures fall back to those same neutral results.
 */
package com.meldatra.openim.client

import com.google.gson.JsonParser
import com.meldatra.openim.recovery.ForegroundRecoveryClient
import com.meldatra.openim.recovery.RecoverySession
import com.meldatra.openim.recovery.SocketHealth
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.utils.ParamsUtil
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/** Maps the recovery coordinator's operations onto the native SDK client. */
class ForegroundRecoveryClientImpl(
    private val manager: OpenIMClientManager,
) : ForegroundRecoveryClient {

    override val session: StateFlow<RecoverySession?> = manager.recoverySession.asStateFlow()

    override suspend fun background(expected: RecoverySession) {
        if (session.value != expected) return
        // Reflection calls setAppBackgroundStatus with the flag set to true; the outcome is
        // awaited but ignored.
        manager.awaitRecoveryCallback { callback ->
            OpenIMClient::class.java
                .getMethod("setAppBackgroundStatus", OnBase::class.java, Boolean::class.javaPrimitiveType)
                .invoke(manager.getClient(), callback, true)
        }
    }

    override suspend fun probe(expected: RecoverySession): SocketHealth {
        if (session.value != expected) return SocketHealth.UNKNOWN
        // Requests only the websocket probe, with a 3,000 ms limit.
        val probed = manager.awaitRecoveryCallback { callback ->
            manager.getClient().measureCurrentLatency(callback, """["ws"]""", 3_000L)
        }
        if (session.value != expected || !probed.first) return SocketHealth.UNKNOWN
        return runCatching {
            // Expects a payload like {"ws":{"healthy":true}}; a missing ws object or healthy field
            // maps to UNKNOWN.
            val healthy = JsonParser.parseString(probed.second).asJsonObject
                .getAsJsonObject("ws")?.get("healthy")?.asBoolean
            when (healthy) {
                true -> SocketHealth.HEALTHY
                false -> SocketHealth.UNHEALTHY
                null -> SocketHealth.UNKNOWN
            }
        }.getOrDefault(SocketHealth.UNKNOWN)
    }

    override fun reconnect(expected: RecoverySession) {
        if (session.value != expected) return
        // Fire-and-forget: failures are only logged.
        runCatching { manager.getClient().networkChanged() }
            .onFailure { Timber.w(it, "IM491 network change invocation failed") }
    }

    override suspend fun recover(expected: RecoverySession, timeoutMs: Long): Boolean {
        if (session.value != expected) return false
        // A fresh operation ID lets the reply be matched to this request.
        val operationId = ParamsUtil.buildOperationID()
        val result = manager.awaitRecoveryCallback { callback ->
            manager.invokeForegroundRecovery(callback, operationId, timeoutMs)
        }
        if (session.value != expected || !result.first) return false
        return runCatching {
            val root = JsonParser.parseString(result.second).asJsonObject
            // Success needs both the echoed operation ID and synchronized true, so a reply
            // carrying another ID returns false.
            root["operationID"]?.asString == operationId &&
                root["synchronized"]?.asBoolean == true
        }.getOrDefault(false)
    }
}
