/*
 * Builds a MyCollectViewModel for Koin from the collect and message repository contracts in the
 * scope. Background work runs on the IO dispatcher, and call-time parameters go unused.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.ui.my.collect.MyCollectViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyCollectViewModelFactory : (Scope, ParametersHolder) -> MyCollectViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MyCollectViewModel =
        MyCollectViewModel(
            collectRepository = scope.get<ICollectRepository>(),
            messageRepository = scope.get<IMessageRepository>(),
            ioDispatcher = Dispatchers.IO,
        )
}
