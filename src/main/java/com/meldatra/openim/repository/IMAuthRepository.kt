/*
 * Gives the app's auth contract a logout that only delegates to ChatServerRepository, which Koin
 * injects lazily on first use.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IAuthRepository
import com.meldatra.openim.api.model.ChatServerBaseResponse
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** OpenIM-backed [IAuthRepository]; sign-in itself runs through OpenIMClientManager. */
class IMAuthRepository : IAuthRepository, KoinComponent {
    private val chatServerRepository: ChatServerRepository by inject()

    override fun logout(): Flow<ChatServerBaseResponse> = chatServerRepository.logout()
}
