/*
 * Creates the group invitation repository with the chat portal bridge as its only dependency,
 * looked up in the scope each time this factory runs; definition parameters are ignored.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.repository.GroupInvitationRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupInvitationRepositoryFactory : (Scope, ParametersHolder) -> IGroupInvitationRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IGroupInvitationRepository =
        GroupInvitationRepository(
            chatPortal = scope.get<ChatPortalBridge>(),
        )
}
