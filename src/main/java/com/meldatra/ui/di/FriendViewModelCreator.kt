package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendApplicationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.ui.contacts.FriendViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** 好友申请 ViewModel。 */
internal val FriendViewModelCreator: Scope.(ParametersHolder) -> FriendViewModel = {
    FriendViewModel(
        get<IFriendRepository>(),
        get<IFriendApplicationRepository>(),
        get<IConversationRepository>(),
        Dispatchers.IO,
    )
}
