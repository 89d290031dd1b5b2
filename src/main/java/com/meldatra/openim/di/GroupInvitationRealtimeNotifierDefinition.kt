/*
 * Koin definition that builds the realtime group invitation notifier around whatever
 * IGroupInvitationRepository the scope provides. The parameters holder is unused.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.utils.GroupInvitationRealtimeNotifier
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupInvitationRealtimeNotifierDefinition : Function2<Scope, ParametersHolder, GroupInvitationRealtimeNotifier> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): GroupInvitationRealtimeNotifier = GroupInvitationRealtimeNotifier(scope.get<IGroupInvitationRepository>())
}
