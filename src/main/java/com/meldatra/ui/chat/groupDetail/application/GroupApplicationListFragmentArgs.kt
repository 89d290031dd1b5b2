/*
 * Carries the two required arguments of the group application list screen, a group id and a role,
 * and converts them to and from a Bundle or a SavedStateHandle under the keys "groupId" and
 * "role". The to methods always write both values, and the from factories read them back and throw
 * IllegalArgumentException when either key is absent, so a round trip through either container
 * yields an equal instance.
 */
package com.meldatra.ui.chat.groupDetail.application

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class GroupApplicationListFragmentArgs(
  val groupId: Long,
  val role: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("groupId", this.groupId)
    result.putInt("role", this.role)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("groupId", this.groupId)
    result.set("role", this.role)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): GroupApplicationListFragmentArgs {
      bundle.classLoader = GroupApplicationListFragmentArgs::class.java.classLoader
      val __groupId : Long
      // The key check matters because Bundle.getLong returns 0 for a missing key, so without it an
      // absent group id would quietly become group 0 instead of failing.
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getLong("groupId")
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      val __role : Int
      if (bundle.containsKey("role")) {
        __role = bundle.getInt("role")
      } else {
        throw IllegalArgumentException("Required argument \"role\" is missing and does not have an android:defaultValue")
      }
      return GroupApplicationListFragmentArgs(__groupId, __role)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupApplicationListFragmentArgs {
      // Nullable locals are used because a SavedStateHandle key can be present yet hold null,
      // which the Bundle path cannot express.
      val __groupId : Long?
      if (savedStateHandle.contains("groupId")) {
        __groupId = savedStateHandle["groupId"]
        // A present key mapped to null is rejected here, since the constructor needs a non-null
        // Long; for example, a handle holding "groupId" to null throws instead of building the
        // args.
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      val __role : Int?
      if (savedStateHandle.contains("role")) {
        __role = savedStateHandle["role"]
        if (__role == null) {
          throw IllegalArgumentException("Argument \"role\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"role\" is missing and does not have an android:defaultValue")
      }
      return GroupApplicationListFragmentArgs(__groupId, __role)
    }
  }
}
