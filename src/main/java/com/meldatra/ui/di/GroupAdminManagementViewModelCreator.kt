/*
 * Koin factory for the group-admin management ViewModel. It is supplied with the group list
 * repository, group info cache, friend cache and friend repository.
 */
package com.meldatra.ui.di

import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.chat.groupDetail.GroupInfoCache
import com.meldatra.ui.chat.groupDetail.management.GroupAdminManagementViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Argument order must match the constructor, and Dispatchers.IO goes in as the fourth argument.
 */
internal val GroupAdminManagementViewModelCreator: Scope.(ParametersHolder) -> GroupAdminManagementViewModel = {
    GroupAdminManagementViewModel(
        get<IGroupListRepository>(), get<GroupInfoCache>(), get<FriendCacheService>(), Dispatchers.IO,
        get<IFriendRepository>(),
    )
}
