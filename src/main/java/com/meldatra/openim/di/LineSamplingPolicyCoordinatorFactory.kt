/*
 * Builds the line sampling policy coordinator from the chat server repository and the policy
 * store, both resolved from the scope. Definition parameters are ignored, so every resolution is
 * wired the same way.
 */
package com.meldatra.openim.di

import com.meldatra.core.utils.LineSamplingPolicyStore
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.LineSamplingPolicyCoordinator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LineSamplingPolicyCoordinatorFactory : (Scope, ParametersHolder) -> LineSamplingPolicyCoordinator {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LineSamplingPolicyCoordinator =
        LineSamplingPolicyCoordinator(
            repository = scope.get<ChatServerRepository>(),
            policies = scope.get<LineSamplingPolicyStore>(),
        )
}
