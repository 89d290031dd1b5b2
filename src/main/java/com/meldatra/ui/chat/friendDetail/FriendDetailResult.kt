package com.meldatra.ui.chat.friendDetail

import com.meldatra.ui.base.ErrSource

/** Outcome of a friend detail action. */
sealed class FriendDetailResult {
    /** Action completed. */
    data class Success(val message: String = "") : FriendDetailResult()

    /** Action failed. */
    data class Error(val message: String, val errCode: Int, val source: ErrSource) : FriendDetailResult()
}
