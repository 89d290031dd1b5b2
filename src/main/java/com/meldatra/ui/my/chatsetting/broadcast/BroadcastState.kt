/*
 * Enumerates broadcast states as a sealed hierarchy, so a when over them can be exhaustive.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.ui.base.ErrSource

// ========== 状态管理 ==========
sealed class BroadcastState {
    object Idle : BroadcastState()
    object Sending : BroadcastState()
    object Paused : BroadcastState()
    object Cancelled : BroadcastState()
    object Completed : BroadcastState()
    object Deleting : BroadcastState()
    /**
     * Only state carrying data; equality compares message, code and source.
     */
    data class Failed(val message: String, val errCode: Int, val source: ErrSource) : BroadcastState()
}
