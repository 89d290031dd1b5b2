package com.meldatra.ui.chat.friendDetail

/** Failure modes of friend detail loading. */
sealed class FriendDetailFailure {
    /** No data available. */
    object Unavailable : FriendDetailFailure()

    /** Failure carrying an error code. */
    data class Error(val errCode: Int) : FriendDetailFailure()
}
