/*
 * Builds the add-friend view model from a Koin scope; its function type has the shape of a Koin
 * definition lambda, taking a scope and parameters and returning an instance.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.contacts.addFriend.AddFriendViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** 从 Koin 解析添加好友页面的各项依赖并构造 [AddFriendViewModel]。 */
internal object AddFriendViewModelFactory : (Scope, ParametersHolder) -> AddFriendViewModel {
    /**
     * Params are ignored. Each call builds a new view model, resolves both repositories from the
     * scope and fixes the dispatcher to Dispatchers.IO.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): AddFriendViewModel = AddFriendViewModel(
        chatServerRepository = scope.get<ChatServerRepository>(),
        friendRepository = scope.get<IFriendRepository>(),
        ioDispatcher = Dispatchers.IO,
    )
}
