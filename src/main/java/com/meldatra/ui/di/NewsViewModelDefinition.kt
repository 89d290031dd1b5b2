/*
 * Creates NewsViewModel from four Koin-resolved dependencies, with Dispatchers.IO supplied
 * directly as its fifth argument.
 */
package com.meldatra.ui.di

import com.meldatra.ui.news.NewsViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val NewsViewModelDefinition: Scope.(ParametersHolder) -> NewsViewModel = {
    NewsViewModel(get(), get(), get(), get(), Dispatchers.IO)
}
