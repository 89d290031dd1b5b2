/*
 * Creates a CollectDetailViewModel for Koin, taking the collect and message repository contracts
 * from the given scope. Named arguments keep the two repositories tied to the right constructor
 * slots, and no call-time parameters are read.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.ui.my.collect.CollectDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CollectDetailViewModelFactory : (Scope, ParametersHolder) -> CollectDetailViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CollectDetailViewModel =
        CollectDetailViewModel(
            collectRepository = scope.get<ICollectRepository>(),
            messageRepository = scope.get<IMessageRepository>(),
        )
}
