package com.meldatra.core.core

import com.meldatra.openim.api.model.ChatServerBaseResponse
import kotlinx.coroutines.flow.firstOrNull

/**
 * Calls /account/logout and returns the first response, or null if none was emitted.
 * The caller treats this as best-effort and wraps it in a short timeout.
 */
internal suspend fun VChatCore.Companion.logoutOpenIMFromRest(): ChatServerBaseResponse? =
    authRepository.logout().firstOrNull()
