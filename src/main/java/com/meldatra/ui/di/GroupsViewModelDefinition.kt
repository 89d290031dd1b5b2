/*
 * Creates GroupsViewModel from one Koin-resolved dependency plus Dispatchers.IO, which is passed
 * directly instead of being resolved from the scope.
 */
package com.meldatra.ui.di

import com.meldatra.ui.contacts.groups.GroupsViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val GroupsViewModelDefinition: Scope.(ParametersHolder) -> GroupsViewModel = {
    GroupsViewModel(get(), Dispatchers.IO)
}
