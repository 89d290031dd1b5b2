/*
 * Koin definition that builds the friend repository from the conversation history repository and a
 * self-identity flow derived from the business account repository.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.openim.repository.IMFriendRepository
import kotlinx.coroutines.flow.combine
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FriendRepositoryDefinition : Function2<Scope, ParametersHolder, IFriendRepository> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): IFriendRepository {
    // The repository is resolved once, so both user-type flows below come from the same instance.
    val businessAccountRepository = scope.get<IBusinessAccountRepository>()
    // combine emits the pair (myUserType, effectiveUserType) each time either flow emits. It
    // starts only after both flows have emitted at least once.
    return IMFriendRepository(
   historyRepository = scope.get<IConversationHistoryRepository>(),
   selfIdentity = businessAccountRepository.myUserType.combine(businessAccountRepository.effectiveUserType)
  { myRole, roles ->
    myRole to
        roles
  }

    )
  }
}
