/*
 * Defers resolution of ErrorResolver to call time: invoke reads the Koin scope from the stored
 * callbacks object and asks it for an ErrorResolver using the stored qualifier and parameters.
 */
package com.meldatra.ui.news

import android.content.ComponentCallbacks

import com.meldatra.ui.error.ErrorResolver

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ErrorResolverProvider : () -> ErrorResolver {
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

    override fun invoke(): ErrorResolver {
        // Fetched on each call, not at construction, so the lookup happens only when the resolver
        // is needed.
        val scope = callbacks.getKoinScope()
        return scope.get(
            clazz = ErrorResolver::class,
            qualifier = qualifier,
            parameters = parameters,
        )
    }
}
