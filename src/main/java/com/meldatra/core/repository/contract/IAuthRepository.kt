package com.meldatra.core.repository.contract

import com.meldatra.openim.api.model.ChatServerBaseResponse
import kotlinx.coroutines.flow.Flow

/** Authentication operations of the IM layer. */
interface IAuthRepository {
    /** Ends the session's business token on the server (/account/logout). */
    fun logout(): Flow<ChatServerBaseResponse>
}
