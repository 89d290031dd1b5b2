/*
 * Koin definition that builds the slow-mode policy repository from the group feature capabilities
 * repository and the chat server repository. The parameters are ignored.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IGroupFeatureCapabilitiesRepository
import com.meldatra.core.repository.contract.IGroupSlowModePolicyRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.IMGroupSlowModePolicyRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupSlowModePolicyRepositoryDefinition : Function2<Scope, ParametersHolder, IGroupSlowModePolicyRepository> {
  /**
   * The capabilities dependency is requested by its interface, so it receives whatever instance
   * the module binds for that type rather than one built here.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): IGroupSlowModePolicyRepository = IMGroupSlowModePolicyRepository(scope.get<IGroupFeatureCapabilitiesRepository>(), scope.get<ChatServerRepository>())
}
