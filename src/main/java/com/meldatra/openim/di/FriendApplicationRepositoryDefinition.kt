/*
 * Koin definition that creates a friend application repository with no dependencies. Both the
 * scope and the parameters are unused.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IFriendApplicationRepository
import com.meldatra.openim.repository.IMFriendApplicationRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FriendApplicationRepositoryDefinition : Function2<Scope, ParametersHolder, IFriendApplicationRepository> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): IFriendApplicationRepository = IMFriendApplicationRepository()
}
