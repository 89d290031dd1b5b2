package com.meldatra.openim.di

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.client.OpenIMClientManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin hands out the core's own session handle, so the components injected with it and the code
 * that reaches it through VChatCore see the same signed-in user, epoch and login readiness.
 */
internal object OpenIMClientManagerFactory : (Scope, ParametersHolder) -> OpenIMClientManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): OpenIMClientManager =
        VChatCore.openIMClientManager
}
