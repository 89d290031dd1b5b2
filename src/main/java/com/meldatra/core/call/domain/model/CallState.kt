package com.meldatra.core.call.domain.model

/**
 * Represents the current state of a call in the audio calling system.
 *
 * This sealed class provides a type-safe way to represent all possible call states,
 * including optional error information.
 */
sealed class CallState {

    /**
     * No active call.
     */
    object Idle : CallState()

    /**
     * Outgoing call initiated, waiting for response.
     *
     * @param config The call configuration
     */
    data class Outgoing(
        val config: CallConfig
    ) : CallState()

    /**
     * Incoming call received, waiting for user to answer.
     *
     * @param config The call configuration
     */
    data class IncomingCall(
        val config: CallConfig
    ) : CallState()

    /**
     * Call is connecting.
     *
     * @param config The call configuration
     */
    data class Connecting(
        val config: CallConfig
    ) : CallState()

    /**
     * Call is actively connected and in progress.
     *
     * @param config The call configuration
     */
    data class Connected(
        val config: CallConfig
    ) : CallState()

    /**
     * Call has ended.
     *
     * @param reason Optional reason why the call ended
     */
    data class Ended(
        val reason: CallTerminationReason? = null
    ) : CallState()

    /**
     * An error occurred.
     *
     * @param message The error message
     * @param throwable The original throwable, if available
     */
    data class Error(
        val message: String,
        val throwable: Throwable? = null
    ) : CallState()

    /**
     * Gets the call config if available in the current state.
     */
    fun getCallConfig(): CallConfig? = when (this) {
        is Outgoing -> config
        is IncomingCall -> config
        is Connecting -> config
        is Connected -> config
        else -> null
    }

    /**
     * Checks if this state represents an active call.
     */
    val isActive: Boolean
        get() = this !is Idle && this !is Ended && this !is Error

    /**
     * Checks if this state represents a call in progress.
     */
    val isInCall: Boolean
        get() = this is Connected
}
