package com.meldatra.core.call.domain.model

/**
 * Represents the type of call termination operation.
 */
enum class TerminationOperation {
    /**
     * Declaration order fixes ordinals; reordering entries changes ordinal and compareTo results.
     */
    CANCEL,
    REJECT,
    HUNGUP,
    FORCE_END
}
