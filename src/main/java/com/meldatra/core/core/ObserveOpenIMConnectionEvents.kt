package com.meldatra.core.core

import com.meldatra.openim.event.OpenIMEventHub

/**
 * Observe OpenIM connection events and trigger VChat logout when the server kicks
 * the session ([OpenIMEvent.Connection.KickedOffline]) or token expires
 * ([OpenIMEvent.Connection.UserTokenExpired]).
 */
internal suspend fun observeOpenIMConnectionEvents() {
    // Set before collect, because collect suspends until the event flow ends and a line after it
    // would not run until then.
    OpenIMEventHub.onAuthDropped = AuthDroppedHandler
    OpenIMEventHub.authEvents.collect(AuthEventCollector)
}
