/*
 * Koin factory for the cooldown-duration ViewModel, which needs only the group list repository.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.chat.groupDetail.management.cooldown.GroupCooldownDurationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The get call throws if the scope has no group list repository definition.
 */
internal val GroupCooldownDurationViewModelCreator: Scope.(ParametersHolder) -> GroupCooldownDurationViewModel = {
    GroupCooldownDurationViewModel(get<IGroupListRepository>())
}
