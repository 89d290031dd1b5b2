package com.meldatra.core.call.domain.model

/**
 * Data class representing error information from the signaling server.
 */
data class CallSignalingError(
    val errCode: Int? = null
)
