/*
 * Holds the remark screen's two navigation arguments, the friend's user ID and the current remark
 * name. It writes them to a Bundle or a SavedStateHandle under the keys "friendUserId" and
 * "remarkName", and reads them back. Both readers use 0L or an empty name when a key is absent.
 * They throw IllegalArgumentException when a key is present but holds null.
 */
package com.meldatra.ui.user.remark

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FriendRemarkFragmentArgs(
    val friendUserId: Long = 0L,
    val remarkName: String = ""
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("friendUserId", this.friendUserId)
    result.putString("remarkName", this.remarkName)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["friendUserId"] = this.friendUserId
    result["remarkName"] = this.remarkName
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): FriendRemarkFragmentArgs {
      // The class loader is set before any read, so the bundle's values are unparcelled with this
      // class's loader.
      bundle.setClassLoader(FriendRemarkFragmentArgs::class.java.classLoader)
      var _friendUserId: Long
      if (bundle.containsKey("friendUserId")) {
        _friendUserId = bundle.getLong("friendUserId")
      } else {
        _friendUserId = 0L
      }
      var _remarkName : String?
      if (bundle.containsKey("remarkName")) {
        _remarkName = bundle.getString("remarkName")
        // A present key that holds null is rejected rather than replaced by the default.
        if (_remarkName == null) {
          throw IllegalArgumentException("Argument \"remarkName\" is marked as non-null but was passed a null value.")
        }
      } else {
        _remarkName = ""
      }
      return FriendRemarkFragmentArgs(_friendUserId, _remarkName)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FriendRemarkFragmentArgs {
      var _friendUserId: Long
      if (savedStateHandle.contains("friendUserId")) {
        // Only this path checks friendUserId for null, since Bundle.getLong returns a primitive.
        _friendUserId = savedStateHandle["friendUserId"]
            ?: throw IllegalArgumentException("Argument \"friendUserId\" of type long does not support null values")
      } else {
        _friendUserId = 0L
      }
      var _remarkName : String?
      if (savedStateHandle.contains("remarkName")) {
        _remarkName = savedStateHandle["remarkName"]
        if (_remarkName == null) {
          throw IllegalArgumentException("Argument \"remarkName\" is marked as non-null but was passed a null value")
        }
      } else {
        _remarkName = ""
      }
      return FriendRemarkFragmentArgs(_friendUserId, _remarkName)
    }
  }
}
