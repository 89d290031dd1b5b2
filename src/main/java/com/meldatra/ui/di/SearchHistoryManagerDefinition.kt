/*
 * Creates SearchHistoryManager with its one dependency resolved from the current Koin scope.
 */
package com.meldatra.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val SearchHistoryManagerDefinition: Scope.(ParametersHolder) -> com.meldatra.ui.search.all.SearchHistoryManager = {
    com.meldatra.ui.search.all.SearchHistoryManager(get())
}
