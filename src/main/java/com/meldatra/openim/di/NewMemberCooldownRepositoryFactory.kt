/*
 * Supplies the new-member cooldown repository through its runtime() factory. The factory takes no
 * arguments here, so nothing from the scope or parameters reaches it.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.INewMemberCooldownRepository
import com.meldatra.openim.repository.IMNewMemberCooldownRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NewMemberCooldownRepositoryFactory : (Scope, ParametersHolder) -> INewMemberCooldownRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): INewMemberCooldownRepository =
        IMNewMemberCooldownRepository.runtime()
}
