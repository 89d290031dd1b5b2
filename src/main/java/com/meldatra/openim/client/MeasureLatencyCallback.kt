package com.meldatra.openim.client

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

/** Forwards the caller's latency probe JSON and result callback to the IM SDK. */
internal class MeasureLatencyCallback(
    private val typesJson: String,
    private val timeoutMs: Long,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        // typesJson is passed through unparsed, for example ["ws"]; timeoutMs reaches the SDK
        // unchanged.
        OpenIMClient.getInstance().measureCurrentLatency(callback, typesJson, timeoutMs)
    }
}
