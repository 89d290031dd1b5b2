/*
 * Holds the required groupId argument for the admin management screen and converts it to and from
 * a Bundle or a SavedStateHandle under the key "groupId". Both readers throw
 * IllegalArgumentException when the key is absent, so every caller must supply it.
 */
package com.meldatra.ui.chat.groupDetail.management

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class GroupAdminManagementFragmentArgs(
  val groupId: Long,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("groupId", this.groupId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("groupId", this.groupId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): GroupAdminManagementFragmentArgs {
      // Sets the class loader before reading, so unparcelling uses this class's loader.
      bundle.classLoader = GroupAdminManagementFragmentArgs::class.java.classLoader
      val __groupId : Long
      // The key is checked first because getLong returns 0 for a missing key, which could not be
      // told apart from a real id of 0.
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getLong("groupId")
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      return GroupAdminManagementFragmentArgs(__groupId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        GroupAdminManagementFragmentArgs {
      val __groupId : Long?
      if (savedStateHandle.contains("groupId")) {
        __groupId = savedStateHandle.get<Long>("groupId")
        // A key that is present but holds null is rejected, since groupId is a non-null Long.
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      return GroupAdminManagementFragmentArgs(__groupId)
    }
  }
}
