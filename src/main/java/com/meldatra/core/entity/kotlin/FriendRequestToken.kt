/*
 * Models a friend-request token as one of four outcomes; only Granted carries a value, and its
 * toString never prints it.
 */
package com.meldatra.core.entity.kotlin

sealed class FriendRequestToken {
    class Granted(val value: String) : FriendRequestToken() {
        override fun toString(): String = "FriendRequestToken.Granted([redacted])"
    }

    object WithheldNull : FriendRequestToken()

    object WithheldEmpty : FriendRequestToken()

    object Invalid : FriendRequestToken()
}
