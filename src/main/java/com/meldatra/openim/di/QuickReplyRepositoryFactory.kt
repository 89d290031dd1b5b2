/*
 * Builds the quick reply repository on the chat server repository and the business account
 * contract, both resolved from the scope when invoke runs. Definition parameters are ignored, so
 * every instance is wired identically.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.QuickReplyRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object QuickReplyRepositoryFactory : (Scope, ParametersHolder) -> IQuickReplyRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IQuickReplyRepository =
        QuickReplyRepository(
            chatServer = scope.get<ChatServerRepository>(),
            businessAccount = scope.get<IBusinessAccountRepository>(),
        )
}
