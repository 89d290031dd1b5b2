package com.meldatra.ui.chat.friendDetail

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments for FriendDetailFragment, under the keys BaseChatFragmentDirections puts them:
 * "chatSessionId", "userName", "userAvatar" and "userId". All are required.
 */
data class FriendDetailFragmentArgs(
    val chatSessionId: Long,
    val userName: String,
    val userAvatar: String,
    val userId: Long,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("chatSessionId", this.chatSessionId)
        result.putString("userName", this.userName)
        result.putString("userAvatar", this.userAvatar)
        result.putLong("userId", this.userId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FriendDetailFragmentArgs {
            bundle.setClassLoader(FriendDetailFragmentArgs::class.java.classLoader)
            fun long(key: String): Long =
                if (bundle.containsKey(key)) bundle.getLong(key)
                else throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            fun string(key: String): String =
                if (bundle.containsKey(key)) bundle.getString(key)
                    ?: throw IllegalArgumentException("Argument \"$key\" is marked as non-null but was passed a null value.")
                else throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            return FriendDetailFragmentArgs(long("chatSessionId"), string("userName"), string("userAvatar"), long("userId"))
        }
    }
}
