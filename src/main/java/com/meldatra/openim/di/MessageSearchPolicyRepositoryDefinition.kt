/*
 * Koin definition that builds the message search policy repository around the ChatServerRepository
 * resolved from the scope. The parameters are ignored.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.IMMessageSearchPolicyRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MessageSearchPolicyRepositoryDefinition : Function2<Scope, ParametersHolder, IMessageSearchPolicyRepository> {
  /**
   * scope.get throws if no ChatServerRepository is bound.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): IMessageSearchPolicyRepository = IMMessageSearchPolicyRepository(scope.get<ChatServerRepository>())
}
