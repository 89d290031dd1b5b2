package com.meldatra.core.utils

import com.meldatra.core.core.VChatCore
import io.sentry.Sentry
import io.sentry.protocol.User

/**
 * Tags Sentry events with the signed-in user's id; with nobody signed in the user is cleared.
 */
object SentryUserHelper {

    @JvmStatic
    fun updateSentryUser() {
        if (!Sentry.isEnabled()) return
        val userId = VChatCore.getUserId()
        Sentry.setUser(if (userId.isBlank()) null else User().apply { id = userId })
    }
}
