package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.contacts.ContactsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** 通讯录 ViewModel。 */
internal val ContactsViewModelCreator: Scope.(ParametersHolder) -> ContactsViewModel = {
    ContactsViewModel(
        get<IFriendRepository>(),
        get<IConversationRepository>(),
        get<IGroupListRepository>(),
    )
}
