package com.meldatra.ui.my.common.debuginfo.batchmessage

/**
 * Result of checking a batch run's settings before it starts; only VALID lets it start.
 */
enum class StartValidation {
    INTERVAL_LESS_THAN_ONE,
    ITERATION_LESS_THAN_ONE,
    MESSAGE_PER_ITERATION_LESS_THAN_ONE,
    EMPTY_CONTENT,
    CONTENT_TOO_LONG,
    CHANNEL_WITHOUT_TARGET,
    VALID,
}
