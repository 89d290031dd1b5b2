package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallConfig

import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

/**
 * Handles user joined event, calls to CallRepositoryActorImpl.
 */
class ParticipantResolvedHandler(
    private val impl: CallRepositoryActorImpl,
    private val config: CallConfig,
    private val userId: Long
) {
    suspend fun invoke() {
        // Ordinary failures are logged and swallowed; cancellation and fatal errors propagate to the caller.
        try {
            CallRepositoryActorImpl.handleUserJoinedOf(impl, config.groupId, userId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "handleUserJoined failed")
        }
    }
}
