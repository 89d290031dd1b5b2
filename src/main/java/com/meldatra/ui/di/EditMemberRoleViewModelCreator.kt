/*
 * Koin factory for the member-role editing ViewModel, built from the group list repository and the
 * friend cache.
 */
package com.meldatra.ui.di

import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.chat.groupDetail.management.editRole.EditMemberRoleViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dispatchers.IO is fixed here, so using a different dispatcher means changing this lambda.
 */
internal val EditMemberRoleViewModelCreator: Scope.(ParametersHolder) -> EditMemberRoleViewModel = {
    EditMemberRoleViewModel(
        get<IGroupListRepository>(), get<FriendCacheService>(), Dispatchers.IO,
    )
}
