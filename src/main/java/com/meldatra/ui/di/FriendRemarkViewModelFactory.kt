/*
 * Creates a FriendRemarkViewModel for Koin from the friend repository contract in the scope. Any
 * parameters passed at the call are ignored.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.ui.user.remark.FriendRemarkViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FriendRemarkViewModelFactory : (Scope, ParametersHolder) -> FriendRemarkViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FriendRemarkViewModel =
        FriendRemarkViewModel(scope.get<IFriendRepository>())
}
