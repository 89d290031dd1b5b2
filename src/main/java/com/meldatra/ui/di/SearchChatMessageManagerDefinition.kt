/*
 * Creates SearchChatMessageManager from one dependency that Koin resolves by the constructor
 * parameter's type.
 */
package com.meldatra.ui.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val SearchChatMessageManagerDefinition: Scope.(ParametersHolder) -> com.meldatra.ui.search.all.SearchChatMessageManager = {
    com.meldatra.ui.search.all.SearchChatMessageManager(get())
}
