/*
 * Carries one navigation argument, userId, and converts it to and from a Bundle or a
 * SavedStateHandle under the key "userId", giving 0L whenever that key is absent.
 */
package com.meldatra.ui.user

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BaseOtherUserInfoFragmentArgs(
    val userId: Long = 0L
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("userId", this.userId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["userId"] = this.userId
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BaseOtherUserInfoFragmentArgs {
            // Sets the bundle's class loader before any value is read from it.
            bundle.classLoader = BaseOtherUserInfoFragmentArgs::class.java.classLoader
            val result = BaseOtherUserInfoFragmentArgs(
                if (bundle.containsKey("userId")) {
                    bundle.getLong("userId")
                } else {
                    0L
                }
            )
            return result
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BaseOtherUserInfoFragmentArgs {
            // If the key is present but holds null, this throws. If the key is missing, the result
            // is 0L, so a 0L result cannot tell a missing argument from a stored 0L.
            val result = BaseOtherUserInfoFragmentArgs(
                if (savedStateHandle.contains("userId")) {
                    savedStateHandle.get<Long>("userId")
                        ?: throw IllegalArgumentException("Argument \"userId\" of type long does not support null values")
                } else {
                    0L
                }
            )
            return result
        }
    }
}
