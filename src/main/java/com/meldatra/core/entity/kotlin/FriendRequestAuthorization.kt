/*
 * Authorizes a friend request by either a legacy source or a non-blank token.
 */
package com.meldatra.core.entity.kotlin

sealed class FriendRequestAuthorization {
    data class Legacy(val source: FriendRequestSource) : FriendRequestAuthorization()
    class Token(val value: String) : FriendRequestAuthorization() {
        init {
            require(value.isNotBlank())
        }

        /**
         * Keeps the token value out of logs and printed output.
         */
        override fun toString(): String = "FriendRequestAuthorization.Token([redacted])"
    }
}
