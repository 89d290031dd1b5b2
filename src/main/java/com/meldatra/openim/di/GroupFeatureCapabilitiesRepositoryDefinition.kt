/*
 * Koin definition that builds the group feature capabilities repository on top of the
 * ChatServerRepository resolved from the scope. The parameters are ignored.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IGroupFeatureCapabilitiesRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.IMGroupFeatureCapabilitiesRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupFeatureCapabilitiesRepositoryDefinition : Function2<Scope, ParametersHolder, IGroupFeatureCapabilitiesRepository> {
  /**
   * scope.get throws if no ChatServerRepository is bound.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): IGroupFeatureCapabilitiesRepository = IMGroupFeatureCapabilitiesRepository(scope.get<ChatServerRepository>())
}
