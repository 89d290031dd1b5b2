/*
 * Gives any ComponentCallbacks owner a deferred lookup of the error resolver from its Koin scope.
 */
package com.meldatra.ui.chat.room.multimedia

import android.content.ComponentCallbacks
import com.meldatra.ui.error.ErrorResolver
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Lazily resolves the [ErrorResolver] from this component's Koin scope. */
internal fun ComponentCallbacks.injectErrorResolver(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<ErrorResolver> = lazy {
    // The lookup runs on first access of the Lazy, so the scope must be ready by then; qualifier
    // and parameters are passed through unchanged.
    getKoinScope().get(ErrorResolver::class, qualifier, parameters)
}
