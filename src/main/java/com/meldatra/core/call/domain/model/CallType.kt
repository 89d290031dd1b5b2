package com.meldatra.core.call.domain.model

/**
 * Represents the type of audio call.
 */
enum class CallType {
    /**
     * Declaration order fixes ordinals; reordering entries changes ordinal and compareTo results.
     */
    SINGLE_VOICE,
    GROUP_VOICE,
}
