/*
 * Creates SearchChatMessagesResultViewModel from five dependencies, each resolved positionally by
 * Koin using the matching constructor parameter type.
 */
package com.meldatra.ui.di

import com.meldatra.ui.search.all.SearchChatMessagesResultViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val SearchChatMessagesResultViewModelDefinition: Scope.(ParametersHolder) -> SearchChatMessagesResultViewModel = {
    SearchChatMessagesResultViewModel(get(), get(), get(), get(), get())
}
