/*
 * Fetches group feature capabilities from the chat server and maps the reply to a
 * GroupFeatureCapabilities value, throwing for unexpected error codes.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.GroupFeatureCapabilities
import com.meldatra.core.repository.contract.IGroupFeatureCapabilitiesRepository
import com.meldatra.openim.bridge.ChatPortalException
import com.meldatra.openim.mapper.GroupSlowModePolicyMapper
import kotlinx.coroutines.flow.first

class IMGroupFeatureCapabilitiesRepository(
    private val chatServer: ChatServerRepository,
) : IGroupFeatureCapabilitiesRepository {

    override suspend fun load(): GroupFeatureCapabilities {
        // Takes only the first emission; first() throws if the flow completes without emitting.
        val response = chatServer.getGroupFeatureCapabilities().first()
        // The server reports a disabled feature set as an error; treat it as "all off".
        if (response.errCode == 103 && response.errMsg == "group_feature_not_enabled") {
            return GroupFeatureCapabilities(
                false,
                false,
            )
        }
        // Runs after the special case, so code 103 with any other message still throws.
        if (response.errCode != 0) {
            throw ChatPortalException(response.errCode, response.errMsg)
        }
        val payload = response.data
        if (payload == null) {
            // Null fields, unlike the false fields above, mark a successful reply with no payload.
            return GroupFeatureCapabilities(null, null)
        }
        return GroupSlowModePolicyMapper.capabilities(payload)
    }
}
