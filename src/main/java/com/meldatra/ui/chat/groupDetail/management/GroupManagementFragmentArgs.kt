/*
 * Holds the required groupId argument of the group management screen. It converts that argument to
 * and from a Bundle or a SavedStateHandle under the key "groupId". Both from* factories throw
 * IllegalArgumentException when the key is absent, so the arguments cannot be read without a group
 * id.
 */
package com.meldatra.ui.chat.groupDetail.management

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class GroupManagementFragmentArgs(
  public val groupId: Long,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("groupId", this.groupId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("groupId", this.groupId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): GroupManagementFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.setClassLoader(GroupManagementFragmentArgs::class.java.classLoader)
      val __groupId : Long
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getLong("groupId")
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      return GroupManagementFragmentArgs(__groupId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        GroupManagementFragmentArgs {
      // The type is nullable because reading from SavedStateHandle can yield null. A stored null
      // is rejected separately from a missing key, with a different message, so both cases end in
      // IllegalArgumentException.
      val __groupId : Long?
      if (savedStateHandle.contains("groupId")) {
        __groupId = savedStateHandle["groupId"]
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      return GroupManagementFragmentArgs(__groupId)
    }
  }
}
