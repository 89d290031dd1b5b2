/*
 * Builds the chat server repository from three collaborators looked up in the scope: the client
 * manager, the chat portal bridge and the device id provider. The lookups happen when invoke runs,
 * so all three must already be registered.
 */
package com.meldatra.openim.di

import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.DeviceIdProvider
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChatServerRepositoryFactory : (Scope, ParametersHolder) -> ChatServerRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChatServerRepository =
        ChatServerRepository(
            openIMClientManager = scope.get<OpenIMClientManager>(),
            chatPortalBridge = scope.get<ChatPortalBridge>(),
            deviceIdProvider = scope.get<DeviceIdProvider>(),
        )
}
