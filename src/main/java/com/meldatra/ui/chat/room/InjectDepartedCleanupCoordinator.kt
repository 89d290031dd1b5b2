/*
 * Supplies a DepartedCleanupCoordinator on demand from the Koin scope of a component, using the
 * given qualifier and parameters. The scope is looked up on every call, not cached.
 */
package com.meldatra.ui.chat.room

import android.content.ComponentCallbacks
import com.meldatra.core.departedcleanup.DepartedCleanupCoordinator
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class InjectDepartedCleanupCoordinator(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> DepartedCleanupCoordinator {
    override fun invoke(): DepartedCleanupCoordinator {
        val scoped = callbacks.getKoinScope()
        // Koin throws here if no definition matches the type and qualifier.
        return scoped.get(qualifier, parameters)
    }
}
