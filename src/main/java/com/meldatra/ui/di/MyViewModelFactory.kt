/*
 * Builds the My page view model from a Koin scope. It resolves the chat server, profile cache,
 * partnership inquiry and business account repositories, plus the OpenIM client manager.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.my.MyViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** 从 Koin 解析"我的"页面的各项依赖并构造 [MyViewModel]。 */
internal object MyViewModelFactory : (Scope, ParametersHolder) -> MyViewModel {
    /**
     * The event hub is not resolved from the scope. OpenIMEventHub is passed by name, so every
     * view model built here gets that same hub. Params are ignored, and the dispatcher is fixed to
     * Dispatchers.IO.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MyViewModel = MyViewModel(
        chatServerRepository = scope.get<ChatServerRepository>(),
        openIMClientManager = scope.get<OpenIMClientManager>(),
        eventHub = OpenIMEventHub,
        myProfileCacheRepository = scope.get<MyProfileCacheRepository>(),
        ioDispatcher = Dispatchers.IO,
        partnershipInquiryRepository = scope.get<IPartnershipInquiryRepository>(),
        businessAccountRepository = scope.get<IBusinessAccountRepository>(),
    )
}
