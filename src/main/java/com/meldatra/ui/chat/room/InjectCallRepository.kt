/*
 * Supplies a CallRepository on demand from the Koin scope of a component, using the given
 * qualifier and parameters. The scope is fetched again on each call.
 */
package com.meldatra.ui.chat.room

import android.content.ComponentCallbacks
import com.meldatra.core.call.domain.repository.CallRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class InjectCallRepository(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> CallRepository {
    override fun invoke(): CallRepository {
        val scoped = callbacks.getKoinScope()
        // Koin throws here if no definition matches the type and qualifier.
        return scoped.get(qualifier, parameters)
    }
}
