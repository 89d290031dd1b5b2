/*
 * Koin factory for the group code ViewModel, backed by the chat server repository.
 */
package com.meldatra.ui.di

import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.chat.groupDetail.qrcode.GroupCodeViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Its work dispatcher is fixed to Dispatchers.IO.
 */
internal val GroupCodeViewModelCreator: Scope.(ParametersHolder) -> GroupCodeViewModel = {
    GroupCodeViewModel(get<ChatServerRepository>(), Dispatchers.IO)
}
