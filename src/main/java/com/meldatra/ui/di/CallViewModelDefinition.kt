/*
 * Creates CallViewModel with its single dependency resolved by type from the current Koin scope.
 */
package com.meldatra.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CallViewModelDefinition: Scope.(ParametersHolder) -> com.meldatra.ui.call.CallViewModel = {
    com.meldatra.ui.call.CallViewModel(get())
}
