package com.meldatra.core.call.domain.model

/**
 * Network quality levels.
 */
enum class NetworkQuality {

    /** The network quality is unknown. */
    UNKNOWN,

    /** The network quality is excellent. */
    EXCELLENT,

    /** The network quality is good. */
    GOOD,

    /** The network quality is poor. */
    POOR,

    /** The network quality is bad. */
    BAD,

    /** The network quality is very bad. */
    VERY_BAD,

    /** The network is down. */
    DOWN
}
