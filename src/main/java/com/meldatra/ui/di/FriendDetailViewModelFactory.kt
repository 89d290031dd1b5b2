/*
 * Builds the friend detail view model from a Koin scope. On every call it resolves the friend
 * cache service and four repositories from the scope: conversation, message search policy,
 * business account and conversation server state.
 */
package com.meldatra.ui.di

import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** 从 Koin 解析好友详情页的各项依赖并构造 [FriendDetailViewModel]。 */
internal object FriendDetailViewModelFactory : (Scope, ParametersHolder) -> FriendDetailViewModel {
    /**
     * Params are unused, so no per-screen arguments reach the view model; every dependency comes
     * from the scope, and scope.get throws if a binding is missing, which stops construction. The
     * dispatcher is fixed to Dispatchers.IO.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): FriendDetailViewModel = FriendDetailViewModel(
        friendCacheService = scope.get<FriendCacheService>(),
        conversationRepository = scope.get<IConversationRepository>(),
        ioDispatcher = Dispatchers.IO,
        messageSearchPolicyRepository = scope.get<IMessageSearchPolicyRepository>(),
        businessAccountRepository = scope.get<IBusinessAccountRepository>(),
        conversationServerStateRepository = scope.get<IConversationServerStateRepository>(),
    )
}
