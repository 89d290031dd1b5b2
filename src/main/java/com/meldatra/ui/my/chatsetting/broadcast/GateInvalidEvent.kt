/*
 * Error event carrying a code, with source defaulting to CHAT_PORTAL.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.ui.base.ErrSource

data class GateInvalidEvent(
    val errCode: Int,
    val source: ErrSource = ErrSource.CHAT_PORTAL,
)
