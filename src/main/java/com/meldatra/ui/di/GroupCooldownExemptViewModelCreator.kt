/*
 * Koin factory for the cooldown-exemption ViewModel, which uses both the group list and friend
 * repositories.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.chat.groupDetail.management.cooldown.GroupCooldownExemptViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The ParametersHolder is not read, and every dependency comes from the scope.
 */
internal val GroupCooldownExemptViewModelCreator: Scope.(ParametersHolder) -> GroupCooldownExemptViewModel = {
    GroupCooldownExemptViewModel(
        get<IGroupListRepository>(),
        get<IFriendRepository>(),
    )
}
