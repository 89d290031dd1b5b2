/*
 * Koin definition that builds a blacklist repository with no constructor arguments. It ignores
 * both the scope and the parameters it receives.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.openim.repository.IMBlacklistRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BlacklistRepositoryDefinition : Function2<Scope, ParametersHolder, IBlacklistRepository> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): IBlacklistRepository = IMBlacklistRepository()
}
