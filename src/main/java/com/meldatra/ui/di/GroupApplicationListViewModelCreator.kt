/*
 * Koin factory for the group-application list ViewModel, using the group list and friend
 * repositories.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.chat.groupDetail.application.GroupApplicationListViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dispatchers.IO sits between the two repositories, following the constructor's parameter order.
 */
internal val GroupApplicationListViewModelCreator: Scope.(ParametersHolder) -> GroupApplicationListViewModel = {
    GroupApplicationListViewModel(
        get<IGroupListRepository>(), Dispatchers.IO,
        get<IFriendRepository>(),
    )
}
