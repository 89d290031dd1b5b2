/*
 * Creates a PermissionHelper from call-time parameters only, and no scope lookups happen.
 */
package com.meldatra.ui.di

import android.app.Activity
import com.meldatra.ui.utils.PermissionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PermissionHelperFactory : (Scope, ParametersHolder) -> PermissionHelper {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PermissionHelper {
        val activity = parameters.get<Activity>()
        // The second positional value is taken untyped. With only an activity passed, getOrNull(1)
        // gives null.
        val lifecycleOwner = parameters.values.getOrNull(1)
        return PermissionHelper(activity, lifecycleOwner)
    }
}
