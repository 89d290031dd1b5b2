/*
 * Hands each signaling event to the actor's processSignaling and logs any exception together with
 * the event instead of rethrowing it, so one failing event does not end collection of the upstream
 * flow.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.openim.event.OpenIMEvent

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Handles signaling events, calls to CallRepositoryActorImpl.
 */
class SignalingCollector(
    private val impl: CallRepositoryActorImpl
) : FlowCollector<OpenIMEvent.Signaling> {
    override suspend fun emit(value: OpenIMEvent.Signaling) {
        handleSignaling(value)
    }

    private suspend fun handleSignaling(event: OpenIMEvent.Signaling) {
        try {
            CallRepositoryActorImpl.processSignaling(impl, event)
        } catch (e: Exception) {
            Timber.e(e, "Error handling signaling event: $event")
        }
    }
}
