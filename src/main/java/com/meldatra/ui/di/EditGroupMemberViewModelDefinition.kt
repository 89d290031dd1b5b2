package com.meldatra.ui.di

import com.meldatra.ui.chat.groupDetail.editGroupMember.EditGroupMemberViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * 群成员管理 ViewModel 工厂：repo/cache 依赖注入 + IO dispatcher。
 */
internal val EditGroupMemberViewModelDefinition: Definition<EditGroupMemberViewModel> = { params ->
    EditGroupMemberViewModel(
        groupListRepository = get(),
        friendCacheService = get(),
        businessAccountRepo = get(),
        groupInvitationRepository = get(),
        ioDispatcher = Dispatchers.IO,
        friendRepository = get(),
        memberPresenceRepository = get(),
        membershipReadiness = get()
    )
}
