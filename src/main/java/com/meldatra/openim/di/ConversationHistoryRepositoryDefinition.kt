/*
 * Koin definition that wraps the scope's OpenIMClientManager in a conversation history repository.
 * It ignores the parameters holder.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.IMConversationHistoryRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConversationHistoryRepositoryDefinition : Function2<Scope, ParametersHolder, IConversationHistoryRepository> {
  /**
   * scope.get throws if no OpenIMClientManager is bound in this scope or its parents.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): IConversationHistoryRepository = IMConversationHistoryRepository(scope.get<OpenIMClientManager>())
}
