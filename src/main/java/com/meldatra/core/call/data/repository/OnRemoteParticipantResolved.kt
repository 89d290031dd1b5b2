/*
 * Hands a resolved remote uid to impl along with the call's groupId; the !! throws when the config
 * has no groupId.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallConfig

internal class OnRemoteParticipantResolved(
    private val impl: CallRepositoryImpl,
    private val config: CallConfig,
    private val uid: Long,
) {
    suspend operator fun invoke() {
        val groupId = config.groupId!!
        impl.handleRemoteParticipantResolved(groupId, uid)
    }
}
