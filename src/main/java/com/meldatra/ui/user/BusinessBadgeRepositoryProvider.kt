/*
 * Resolves IBusinessBadgeRepository from the Koin scope of the given component each time invoke
 * runs, passing the stored qualifier and parameters, which may be null, straight to the lookup.
 */
package com.meldatra.ui.user

import android.content.ComponentCallbacks
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class BusinessBadgeRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> IBusinessBadgeRepository {
    override fun invoke() =
        callbacks.getKoinScope().get<IBusinessBadgeRepository>(qualifier, parameters)
}
