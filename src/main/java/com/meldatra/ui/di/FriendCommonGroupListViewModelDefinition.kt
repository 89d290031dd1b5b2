/*
 * Koin definition that builds the common group list view model with one container-resolved group
 * list repository.
 */
package com.meldatra.ui.di

import com.meldatra.ui.user.friendCommonGroups.FriendCommonGroupListViewModel

import org.koin.core.definition.Definition

/**
 * 共同群聊列表ViewModel定义
 */
val FriendCommonGroupListViewModelDefinition: Definition<FriendCommonGroupListViewModel> = definition@ {
    FriendCommonGroupListViewModel(
        groupListRepository = get()
    )
}
