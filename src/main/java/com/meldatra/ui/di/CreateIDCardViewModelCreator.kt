package com.meldatra.ui.di

import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.chat.idCard.CreateIDCardViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * 名片创建 VM 需要 [ChatServerRepository]。
 */
internal val CreateIDCardViewModelCreator: Scope.(ParametersHolder) -> CreateIDCardViewModel = {
    CreateIDCardViewModel(get<ChatServerRepository>())
}
