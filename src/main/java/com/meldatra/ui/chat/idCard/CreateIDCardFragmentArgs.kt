/*
 * Holds the session id and group id passed to the ID card fragment. The companion functions read
 * them back from a Bundle or a SavedStateHandle, and toBundle and toSavedStateHandle write them,
 * always under the keys "session_id" and "group_id". An absent key reads as 0, which matches the
 * constructor defaults.
 */
package com.meldatra.ui.chat.idCard

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CreateIDCardFragmentArgs(
  val sessionId: Long = 0,
  val groupId: Long = 0
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("session_id", this.sessionId)
    result.putLong("group_id", this.groupId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("session_id", this.sessionId)
    result.set("group_id", this.groupId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): CreateIDCardFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = CreateIDCardFragmentArgs::class.java.classLoader
      val __sessionId : Long
      // A missing key falls back to 0. For example, a bundle that holds only group_id=5 yields
      // sessionId 0 and groupId 5.
      if (bundle.containsKey("session_id")) {
        __sessionId = bundle.getLong("session_id")
      } else {
        __sessionId = 0
      }
      val __groupId : Long
      if (bundle.containsKey("group_id")) {
        __groupId = bundle.getLong("group_id")
      } else {
        __groupId = 0
      }
      return CreateIDCardFragmentArgs(__sessionId, __groupId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CreateIDCardFragmentArgs {
      val __sessionId : Long?
      if (savedStateHandle.contains("session_id")) {
        // A key that is present but holds null throws below, while an absent key quietly becomes
        // 0.
        __sessionId = savedStateHandle["session_id"]
        if (__sessionId == null) {
          throw IllegalArgumentException("Argument \"session_id\" of type long does not support null values")
        }
      } else {
        __sessionId = 0
      }
      val __groupId : Long?
      if (savedStateHandle.contains("group_id")) {
        __groupId = savedStateHandle["group_id"]
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"group_id\" of type long does not support null values")
        }
      } else {
        __groupId = 0
      }
      return CreateIDCardFragmentArgs(__sessionId, __groupId)
    }
  }
}
