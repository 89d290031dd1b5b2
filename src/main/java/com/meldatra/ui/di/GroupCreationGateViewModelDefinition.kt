/*
 * Supplies GroupCreationGateViewModel with one dependency resolved from the Koin scope; if
 * resolution fails, it throws when the definition runs.
 */
package com.meldatra.ui.di

import com.meldatra.ui.createGroup.GroupCreationGateViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val GroupCreationGateViewModelDefinition: Scope.(ParametersHolder) -> GroupCreationGateViewModel = {
    GroupCreationGateViewModel(get())
}
