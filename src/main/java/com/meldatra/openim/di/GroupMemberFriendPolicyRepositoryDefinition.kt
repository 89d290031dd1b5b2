/*
 * Koin definition that builds the group member friend policy repository around the
 * ChatServerRepository resolved from the scope. The parameters are ignored.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IGroupMemberFriendPolicyRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.IMGroupMemberFriendPolicyRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupMemberFriendPolicyRepositoryDefinition : Function2<Scope, ParametersHolder, IGroupMemberFriendPolicyRepository> {
  /**
   * scope.get throws if no ChatServerRepository is bound.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): IGroupMemberFriendPolicyRepository = IMGroupMemberFriendPolicyRepository(scope.get<ChatServerRepository>())
}
