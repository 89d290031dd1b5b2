/*
 * Wraps a lookup of FriendCacheService in a function object, so the service is fetched from Koin
 * only when the function is called.
 */
package com.meldatra.ui.chat.groupDetail

import android.content.ComponentCallbacks
import com.meldatra.core.cache.FriendCacheService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class FriendCacheServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> FriendCacheService {
    /**
     * Each call fetches the component's Koin scope again and passes the qualifier and parameters
     * through as given.
     */
    override fun invoke(): FriendCacheService = callbacks.getKoinScope().get(qualifier, parameters)
}
