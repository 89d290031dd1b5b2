package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallConfig

import timber.log.Timber

/**
 * Handles user joined event, calls to CallRepositoryActorImpl.
 */
class ParticipantResolvedHandler(
    private val impl: CallRepositoryActorImpl,
    private val config: CallConfig,
    private val userId: Long
) {
    suspend fun invoke() {
        // Failures are logged and swallowed, so the caller never sees an exception from joining.
        try {
            CallRepositoryActorImpl.handleUserJoinedOf(impl, config.groupId, userId)
        } catch (e: Throwable) {
            Timber.e(e, "handleUserJoined failed")
        }
    }
}
