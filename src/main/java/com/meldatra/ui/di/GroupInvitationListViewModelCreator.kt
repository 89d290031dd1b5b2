/*
 * Koin factory for the group-invitation list ViewModel, which takes the invitation and group list
 * repositories.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.contacts.groupInvitation.GroupInvitationListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The invitation repository comes first, and both repositories are resolved from the scope each
 * time a ViewModel is created.
 */
internal val GroupInvitationListViewModelCreator: Scope.(ParametersHolder) -> GroupInvitationListViewModel = {
    GroupInvitationListViewModel(
        get<IGroupInvitationRepository>(),
        get<IGroupListRepository>(),
    )
}
