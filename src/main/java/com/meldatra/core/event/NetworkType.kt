package com.meldatra.core.event

/** Network kind reported to [VChatEventListener.onNetworkStateChanged]. */
enum class NetworkType {
    NONE,
    WIFI,
    CELLULAR,
    OTHER,
}
