package com.meldatra.openim.data

import com.meldatra.core.connectivity.IConnectivityChecker
import com.meldatra.core.conversation.HideTimestampDataStore
import com.meldatra.openim.client.OpenIMClientManager

/**
 * Two-phase conversation clear: the hide timestamp is kept in [storage] and the clear goes to the
 * IM client through [osClient] while [connectivity] reports a connection.
 */
class ConversationClearCoordinator(
    private val osClient: OpenIMClientManager,
    private val storage: HideTimestampDataStore,
    private val connectivity: IConnectivityChecker,
)
