/*
 * Contract for loading group feature capabilities in one suspend call, declared to throw
 * ChatPortalException.
 */
package com.meldatra.core.repository.contract

import com.meldatra.openim.bridge.ChatPortalException

interface IGroupFeatureCapabilitiesRepository {
    @Throws(ChatPortalException::class)
    suspend fun load(): GroupFeatureCapabilities
}
