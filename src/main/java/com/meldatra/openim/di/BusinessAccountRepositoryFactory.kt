/*
 * Builds the business account repository with the shared preferences manager and a status source.
 * The status source suspends until the chat server's business account status flow emits, then
 * returns that first value.
 */
package com.meldatra.openim.di

import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.openim.repository.BusinessAccountRepository
import com.meldatra.openim.repository.BusinessAccountStatusSource
import com.meldatra.openim.repository.ChatServerRepository
import kotlinx.coroutines.flow.first
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Has the (Scope, ParametersHolder) signature of a Koin definition and ignores the parameters.
 */
internal object BusinessAccountRepositoryFactory : (Scope, ParametersHolder) -> IBusinessAccountRepository {
    /**
     * fetch() looks up ChatServerRepository when it is called, not here, so building this
     * repository does not resolve the chat server repository.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): IBusinessAccountRepository =
        BusinessAccountRepository(
            preferencesManager = scope.get<PreferencesManager>(),
            statusSource =
                object : BusinessAccountStatusSource {
                    // Resolves the chat server lazily on each fetch.
                    override suspend fun fetch() =
                        scope.get<ChatServerRepository>().getBusinessAccountStatus().first()
                },
        )
}
