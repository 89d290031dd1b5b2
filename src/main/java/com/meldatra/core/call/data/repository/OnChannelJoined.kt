/*
 * Forwards a channel-joined event to impl with the call's groupId; a null groupId throws
 * NullPointerException.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallConfig

internal class OnChannelJoined(
    private val impl: CallRepositoryImpl,
    private val config: CallConfig,
) {
    suspend operator fun invoke() {
        val groupId = config.groupId!!
        impl.handleChannelJoined(groupId)
    }
}
