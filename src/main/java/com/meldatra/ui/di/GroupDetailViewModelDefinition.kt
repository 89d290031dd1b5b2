package com.meldatra.ui.di

import com.meldatra.ui.chat.groupDetail.GroupDetailViewModel

import org.koin.core.definition.Definition

/**
 * 群详情页 ViewModel 工厂：7 个 Repository/缓存/helper 依赖注入。
 */
internal val GroupDetailViewModelDefinition: Definition<GroupDetailViewModel> = {
    GroupDetailViewModel(
        conversationRepository = get(),
        groupListRepository = get(),
        groupDetailDataManager = get(),
        groupInvitationRepository = get(),
        messageSearchPolicyRepository = get(),
        friendRepository = get(),
        membershipReadiness = get()
    )
}
