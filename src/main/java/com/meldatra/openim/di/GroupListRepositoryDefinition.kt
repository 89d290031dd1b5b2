/*
 * Koin definition that creates a group list repository with no dependencies. It ignores both the
 * scope and the parameters.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.repository.IMGroupListRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupListRepositoryDefinition : Function2<Scope, ParametersHolder, IGroupListRepository> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): IGroupListRepository = IMGroupListRepository()
}
