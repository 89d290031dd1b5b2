/*
 * Supplies a call signaling repository built with no injected dependencies, ignoring both the
 * scope and the definition parameters.
 */
package com.meldatra.openim.di

import com.meldatra.openim.repository.IMCallSignalingRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CallSignalingRepositoryFactory : (Scope, ParametersHolder) -> IMCallSignalingRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IMCallSignalingRepository =
        IMCallSignalingRepository()
}
