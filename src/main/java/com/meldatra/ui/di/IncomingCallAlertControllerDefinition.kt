/*
 * Builds IncomingCallAlertController from the Context registered at Koin startup and two further
 * dependencies that Koin resolves by parameter type.
 */
package com.meldatra.ui.di

import com.meldatra.ui.call.IncomingCallAlertController
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val IncomingCallAlertControllerDefinition: Scope.(ParametersHolder) -> IncomingCallAlertController = {
    IncomingCallAlertController(androidContext(), get(), get())
}
