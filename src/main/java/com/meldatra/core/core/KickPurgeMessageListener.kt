/*
 * Listener that passes each custom business message body unchanged to the KickPurgeCoordinator.
 */
package com.meldatra.core.core

import com.meldatra.core.kickpurge.KickPurgeCoordinator

/**
 * kick-purge 自定义业务消息接收器：把消息 body 转交给
 * [KickPurgeCoordinator.onBusinessMessage]。
 */
internal class KickPurgeMessageListener(private val receiver: KickPurgeCoordinator
) : (String) -> Unit {
    override operator fun invoke(body: String
    ) {
        receiver.onBusinessMessage(body)
    }
}
