/*
 * Koin factory that builds the add-group-admin ViewModel from dependencies in the calling scope.
 * It does not read the ParametersHolder.
 */
package com.meldatra.ui.di

import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.chat.groupDetail.GroupInfoCache
import com.meldatra.ui.chat.groupDetail.management.addAdmin.AddGroupAdminViewModel
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Arguments are positional, so their order must match the constructor. Dispatchers.IO is passed
 * directly instead of being resolved from the scope.
 */
internal val AddGroupAdminViewModelCreator: Scope.(ParametersHolder) -> AddGroupAdminViewModel = {
    AddGroupAdminViewModel(
        get<IGroupListRepository>(), get<GroupInfoCache>(), get<FriendCacheService>(), Dispatchers.IO,
        get<IFriendRepository>(),
        get<MembershipReadiness>(),
    )
}
