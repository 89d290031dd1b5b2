/*
 * Listener that passes each OpenIM failure reason string unchanged to
 * OpenIMDiagnosticBridge.recordFailure.
 */
package com.meldatra.core.core

import com.meldatra.openim.bridge.OpenIMDiagnosticBridge

/**
 * OpenIM 失败接收器：把失败信息转交给 [OpenIMDiagnosticBridge.recordFailure]。
 */
internal class OpenIMDiagnosticFailureListener(private val receiver: OpenIMDiagnosticBridge
) : (String) -> Unit {
    override operator fun invoke(reason: String
    ) {
        receiver.recordFailure(reason)
    }
}
