/*
 * Looks up a PreferencesManager in the Koin scope of the given component each time it is invoked,
 * passing the optional qualifier and parameters through. The lookup happens at call time, not at
 * construction.
 */
package com.meldatra.ui.auth.login

import android.content.ComponentCallbacks
import com.meldatra.core.preferences.PreferencesManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class PreferencesManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : (() -> PreferencesManager) {
    override fun invoke(): PreferencesManager {
        return callbacks.getKoinScope().get(PreferencesManager::class, qualifier, parameters)
    }
}
