/*
 * Koin definition that builds the group creation policy repository from the chat server repository
 * and the business account repository. Both are resolved from the scope.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IGroupCreationPolicyRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.GroupCreationPolicyRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupCreationPolicyRepositoryDefinition : Function2<Scope, ParametersHolder, IGroupCreationPolicyRepository> {
  /**
   * The arguments are positional, so the chat server repository must stay first.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): IGroupCreationPolicyRepository = GroupCreationPolicyRepository(
    scope.get<ChatServerRepository>(),
    scope.get<IBusinessAccountRepository>()
  )
}
