/*
 * Resolves FriendCacheService lazily: invoke takes the Koin scope from the stored callbacks object
 * and requests the service with the stored qualifier and parameters, so construction does no
 * lookup.
 */
package com.meldatra.ui.news

import android.content.ComponentCallbacks

import com.meldatra.core.cache.FriendCacheService

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class FriendCacheProvider : () -> FriendCacheService {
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

    override fun invoke(): FriendCacheService {
        // A new lookup runs on every call; no instance is kept by this class.
        val scope = callbacks.getKoinScope()
        return scope.get(
            clazz = FriendCacheService::class,
            qualifier = qualifier,
            parameters = parameters,
        )
    }
}
