/*
 * Builds a SettingSafeViewModel for Koin from the chat server repository in the scope, with its
 * work pinned to the IO dispatcher. The parameters holder is never read.
 */
package com.meldatra.ui.di

import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.my.safe.SettingSafeViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingSafeViewModelFactory : (Scope, ParametersHolder) -> SettingSafeViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SettingSafeViewModel =
        SettingSafeViewModel(
            chatServerRepository = scope.get<ChatServerRepository>(),
            ioDispatcher = Dispatchers.IO,
        )
}
