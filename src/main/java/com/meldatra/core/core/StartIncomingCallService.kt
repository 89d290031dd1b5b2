package com.meldatra.core.core

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.repository.CallRepository
import org.koin.core.context.GlobalContext
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

/**
 * Route an incoming call received via push to the CallRepository
 * 
 * @param config The call configuration for the incoming call
 */
internal suspend fun VChatCore.Companion.startIncomingCallService(config: CallConfig) {
    // The repository is looked up from Koin's root scope at call time; a lookup failure is logged
    // the same as a handling failure.
    try {
        // 通過 CallRepository 處理來電
        GlobalContext.get().scopeRegistry.rootScope.get<CallRepository>()
            .handleIncomingCall(config)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Timber.e(e, "push incoming route failed")
    }
}
