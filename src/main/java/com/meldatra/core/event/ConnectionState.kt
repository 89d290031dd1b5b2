package com.meldatra.core.event

/** Connection state of the IM link, as reported to [VChatEventListener.onConnectionStateChanged]. */
enum class ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
}
