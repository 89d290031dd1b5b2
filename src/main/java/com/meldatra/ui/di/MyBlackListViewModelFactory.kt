/*
 * Creates a MyBlackListViewModel for Koin from the blacklist repository contract in the scope,
 * together with the IO dispatcher.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.ui.my.privacy.black.MyBlackListViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MyBlackListViewModelFactory : (Scope, ParametersHolder) -> MyBlackListViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): MyBlackListViewModel =
        MyBlackListViewModel(scope.get<IBlacklistRepository>(), Dispatchers.IO)
}
