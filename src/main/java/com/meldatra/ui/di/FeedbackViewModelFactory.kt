/*
 * Builds a FeedbackViewModel for Koin from the chat server repository and a Supplier, which is
 * passed in as the client metadata provider. Both come from the scope, and the parameters holder
 * goes unused.
 */
package com.meldatra.ui.di

import com.meldatra.core.utils.Supplier
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.my.common.feedback.FeedbackViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FeedbackViewModelFactory : (Scope, ParametersHolder) -> FeedbackViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FeedbackViewModel =
        FeedbackViewModel(
            chatServerRepository = scope.get<ChatServerRepository>(),
            clientMetadataProvider = scope.get<Supplier>(),
            ioDispatcher = Dispatchers.IO,
        )
}
