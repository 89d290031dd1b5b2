/*
 * Creates CreateGroupViewModel from two dependencies that Koin resolves by the constructor's
 * parameter types, in declaration order.
 */
package com.meldatra.ui.di

import com.meldatra.ui.createGroup.CreateGroupViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CreateGroupViewModelDefinition: Scope.(ParametersHolder) -> CreateGroupViewModel = {
    CreateGroupViewModel(get(), get())
}
