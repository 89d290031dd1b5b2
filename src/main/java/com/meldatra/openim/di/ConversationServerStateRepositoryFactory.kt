/*
 * Creates the conversation server state repository through its runtime factory. It passes in the
 * business account repository from the scope, so that contract must be resolvable whenever this
 * runs.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.openim.repository.ConversationServerStateRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConversationServerStateRepositoryFactory :
    (Scope, ParametersHolder) -> IConversationServerStateRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IConversationServerStateRepository =
        ConversationServerStateRepository.runtime(scope.get<IBusinessAccountRepository>())
}
