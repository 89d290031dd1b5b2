/*
 * Koin factory for the group remark user-name ViewModel, backed by the group list repository.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.chat.groupDetail.remark.GroupRemarkUserNameViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dispatchers.IO is passed directly instead of being resolved from the scope.
 */
internal val GroupRemarkUserNameViewModelCreator: Scope.(ParametersHolder) -> GroupRemarkUserNameViewModel = {
    GroupRemarkUserNameViewModel(get<IGroupListRepository>(), Dispatchers.IO)
}
