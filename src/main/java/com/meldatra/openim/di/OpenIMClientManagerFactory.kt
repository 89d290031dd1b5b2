package com.meldatra.openim.di

import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.client.OpenIMClientManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Needs ChatPortalBridge registered in the same Koin graph, or resolution throws.
 */
internal object OpenIMClientManagerFactory : (Scope, ParametersHolder) -> OpenIMClientManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OpenIMClientManager =
        OpenIMClientManager(scope.get<ChatPortalBridge>())
}
