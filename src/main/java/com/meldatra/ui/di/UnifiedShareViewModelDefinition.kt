/*
 * Creates UnifiedShareViewModel, resolving all seven constructor arguments by parameter type from
 * the Koin scope in positional order.
 */
package com.meldatra.ui.di

import com.meldatra.ui.share.UnifiedShareViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val UnifiedShareViewModelDefinition: Scope.(ParametersHolder) -> UnifiedShareViewModel = {
    UnifiedShareViewModel(get(), get(), get(), get(), get(), get(), get())
}
