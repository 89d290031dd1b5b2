/*
 * Wraps a Koin lookup of IBusinessBadgeRepository in a no-argument function, so the repository is
 * resolved only when the provider is called, from the scope of the given callbacks object with the
 * stored qualifier and parameters.
 */
package com.meldatra.ui.news

import android.content.ComponentCallbacks

import com.meldatra.core.repository.contract.IBusinessBadgeRepository

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Provides business badge repository from the Fragment Koin scope.
 **/
class BusinessBadgeRepositoryProvider : () -> IBusinessBadgeRepository {
    val callbacks: ComponentCallbacks
    val qualifier: Qualifier?
    val parameters: ParametersDefinition?

    constructor(
        callbacks: ComponentCallbacks,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?,
    ) {
        this.callbacks = callbacks
        this.qualifier = qualifier
        this.parameters = parameters
    }

    /**
     * Each call asks the scope again; whether it returns the same instance depends on the Koin
     * definition.
     */
    override fun invoke(): IBusinessBadgeRepository {
        return callbacks.getKoinScope().get(
            clazz = IBusinessBadgeRepository::class,
            qualifier = qualifier,
            parameters = parameters,
        )
    }
}
