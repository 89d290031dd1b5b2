/*
 * Supplies the collect repository as a newly constructed IMCollectRepository with no injected
 * dependencies; the scope and parameters go unused.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.openim.repository.IMCollectRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CollectRepositoryFactory : (Scope, ParametersHolder) -> ICollectRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ICollectRepository =
        IMCollectRepository()
}
