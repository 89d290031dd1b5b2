/*
 * Creates SearchAllViewModel from seven Koin-resolved dependencies, with Dispatchers.IO given
 * directly as the sixth positional argument among them.
 */
package com.meldatra.ui.di

import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val SearchAllViewModelDefinition: Scope.(ParametersHolder) -> com.meldatra.ui.search.all.SearchAllViewModel = {
    com.meldatra.ui.search.all.SearchAllViewModel(get(), get(), get(), get(), get(), Dispatchers.IO, get(), get())
}
