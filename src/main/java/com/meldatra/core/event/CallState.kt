package com.meldatra.core.event

/** Call state reported to [VChatEventListener.onCallStateChanged]. */
enum class CallState {
    RINGING,
    CONNECTED,
    ENDED,
}
