/*
 * Listener that passes each custom business message body unchanged to
 * RemoteDiagnosticCoordinator.onBusinessMessage.
 */
package com.meldatra.core.core

import com.meldatra.core.remotediagnostic.RemoteDiagnosticCoordinator

/**
 * 远程诊断自定义业务消息接收器：把消息 body 转交给
 * [RemoteDiagnosticCoordinator.onBusinessMessage]。
 */
internal class RemoteDiagnosticMessageListener(private val receiver: RemoteDiagnosticCoordinator
) : (String) -> Unit {
    override operator fun invoke(body: String
    ) {
        receiver.onBusinessMessage(body)
    }
}
