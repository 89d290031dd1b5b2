/*
 * Creates the memberSelection-package MemberSelectionViewModel, filling all eight constructor
 * parameters positionally with types that Koin infers and resolves from the scope.
 */
package com.meldatra.ui.di

import com.meldatra.ui.memberSelection.MemberSelectionViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val MemberSelectionViewModelDefinition: Scope.(ParametersHolder) -> MemberSelectionViewModel = {
    MemberSelectionViewModel(get(), get(), get(), get(), get(), get(), get(), get())
}
