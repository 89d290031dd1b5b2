/*
 * Koin factory for the group management ViewModel. It combines the group list repository and group
 * info cache with the member-friend, slow-mode and new-member-cooldown policy repositories.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IGroupMemberFriendPolicyRepository
import com.meldatra.core.repository.contract.IGroupSlowModePolicyRepository
import com.meldatra.core.repository.contract.INewMemberCooldownRepository
import com.meldatra.ui.chat.groupDetail.GroupInfoCache
import com.meldatra.ui.chat.groupDetail.management.GroupManagementViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dispatchers.IO is the third argument, between the cache and the policy repositories. The three
 * policy repositories follow in a fixed positional order that must match the constructor.
 */
internal val GroupManagementViewModelCreator: Scope.(ParametersHolder) -> GroupManagementViewModel = {
    GroupManagementViewModel(
        get<IGroupListRepository>(), get<GroupInfoCache>(), Dispatchers.IO,
        get<IGroupMemberFriendPolicyRepository>(),
        get<IGroupSlowModePolicyRepository>(),
        get<INewMemberCooldownRepository>(),
    )
}
