/*
 * Supplies the device id provider by building OpenIMDeviceIdProvider on the Android context
 * registered with Koin. androidContext() fails if no context was given at Koin startup.
 */
package com.meldatra.openim.di

import com.meldatra.openim.bridge.DeviceIdProvider
import com.meldatra.openim.bridge.OpenIMDeviceIdProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DeviceIdProviderFactory : (Scope, ParametersHolder) -> DeviceIdProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceIdProvider =
        OpenIMDeviceIdProvider(scope.androidContext())
}
