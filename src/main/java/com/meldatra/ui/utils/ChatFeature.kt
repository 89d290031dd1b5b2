package com.meldatra.ui.utils

/**
 * Entries carry no data; ordinal and values() follow declaration order.
 */
enum class ChatFeature {
    PHOTO,

    VIDEO,

    AUDIO,

    CALL,

    FILE,

    NOTIFICATION,
}
