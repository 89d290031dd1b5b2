/*
 * Creates a TagViewModel for Koin from the chat server repository in the scope, with the IO
 * dispatcher for background work. Parameters passed at the call are ignored.
 */
package com.meldatra.ui.di

import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.contacts.tag.TagViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TagViewModelFactory : (Scope, ParametersHolder) -> TagViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TagViewModel =
        TagViewModel(
            chatServerRepository = scope.get<ChatServerRepository>(),
            ioDispatcher = Dispatchers.IO,
        )
}
