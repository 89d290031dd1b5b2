/*
 * Builds a CallNotificationHelper from the Android Context registered at Koin startup, which
 * androidContext() needs in order to resolve.
 */
package com.meldatra.ui.di

import com.meldatra.ui.call.manager.CallNotificationHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CallNotificationHelperDefinition: Scope.(ParametersHolder) -> CallNotificationHelper = {
    CallNotificationHelper(androidContext())
}
