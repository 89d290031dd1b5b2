package com.meldatra.ui.di

import com.meldatra.ui.common.memberSelection.MemberSelectionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * A distinct class from com.meldatra.ui.memberSelection.MemberSelectionViewModel; savedStateHandle
 * must also resolve in this scope.
 */
internal val CommonMemberSelectionViewModelDefinition: Scope.(ParametersHolder) -> MemberSelectionViewModel = {
    MemberSelectionViewModel(
        groupListRepository = get(),
        friendRepository = get(),
        conversationRepository = get(),
        savedStateHandle = get(),
        membershipReadiness = get()
    )
}
