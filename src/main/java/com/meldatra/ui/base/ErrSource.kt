/*
 * Names the origin of an error, one of five sources.
 */
package com.meldatra.ui.base

enum class ErrSource {
    CHAT_PORTAL,
    OPENIM_SDK,
    NETWORK,
    LOCAL_LIMIT,
    UNKNOWN,
}
