/*
 * Gives any ComponentCallbacks owner a deferred lookup of the permission helper from its Koin
 * scope.
 */
package com.meldatra.ui.chat.room.multimedia

import android.content.ComponentCallbacks
import com.meldatra.ui.utils.PermissionHelper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Lazily resolves the [PermissionHelper] from this component's Koin scope. */
internal fun ComponentCallbacks.injectPermissionHelper(
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<PermissionHelper> = lazy {
    // Resolution happens on first access, not at declaration, so the Koin scope only needs to be
    // available before the helper is first used.
    getKoinScope().get(PermissionHelper::class, qualifier, parameters)
}
