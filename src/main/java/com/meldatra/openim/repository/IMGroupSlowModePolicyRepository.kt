package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IGroupFeatureCapabilitiesRepository
import com.meldatra.core.repository.contract.IGroupSlowModePolicyRepository
import com.meldatra.core.repository.contract.GroupSlowModeOptions
import com.meldatra.openim.bridge.ChatPortalException
import com.meldatra.openim.mapper.GroupSlowModePolicyMapper
import kotlinx.coroutines.flow.first

/**
 * OpenIM-backed [IGroupSlowModePolicyRepository].
 *
 * [load] reads `slowModeEnabled` from the [IGroupFeatureCapabilitiesRepository]; this method never
 * calls the capability endpoint itself. On `slowModeEnabled == true` it reads the slow-mode options
 * endpoint. A `group_feature_not_enabled` response is treated the same as a disabled flag. A missing
 * flag, any OTHER non-zero response, or a missing payload throws. This method never invents a default
 * limit.
 */
class IMGroupSlowModePolicyRepository(
    private val capabilities: IGroupFeatureCapabilitiesRepository,
    private val chatServer: ChatServerRepository,
) : IGroupSlowModePolicyRepository {

    override suspend fun load(): GroupSlowModeOptions? {
        // Read the flag from the capabilities repository — never call the capability endpoint here.
        // A missing flag is neither enabled nor disabled, so it throws.
        val enabled = capabilities.load().slowModeEnabled
        // The flag is a nullable Boolean, so these three branches cover every case and only true
        // continues.
        when (enabled) {
            true -> Unit
            false -> return null // feature not enabled server-side
            null -> throw IllegalArgumentException("slowModeEnabled is not a boolean")
        }

        // Only the first emission is used; if the flow completes without emitting, first() throws
        // NoSuchElementException.
        val body = chatServer.getGroupSlowModeOptions().first()
        // A disabled feature at the service level (group_feature_not_enabled) means this
        // deployment does not offer the feature — same outcome as the flag being false.
        if (body.errCode == 103 && body.errMsg == "group_feature_not_enabled") return null
        // Keep this after the 103 check, or a disabled feature would throw instead of returning
        // null.
        if (body.errCode != 0) {
            throw ChatPortalException(body.errCode, body.errMsg)
        }
        // slowModeEnabled was true, so the options payload MUST be present. Never a default.
        val data = requireNotNull(body.data)
        return GroupSlowModePolicyMapper.options(data)
    }
}
