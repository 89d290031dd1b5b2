/*
 * Carries the four navigation arguments of the group QR-code screen and converts them to and from
 * a Bundle or a SavedStateHandle under the same four string keys. The to-methods write every
 * field. The from-methods read them back, throwing IllegalArgumentException when groupId,
 * groupName or groupImage is absent or stored as null, while canResetInvite falls back to false.
 * Because both sides use the same keys, a round trip through either container gives back an equal
 * instance.
 */
package com.meldatra.ui.chat.groupDetail.qrcode

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * canResetInvite is the only optional argument, and its default of false matches the fallback in
 * both from-methods.
 */
data class GroupCodeFragmentArgs(
  val groupId: Long,
  val groupName: String,
  val groupImage: String,
  val canResetInvite: Boolean = false
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("groupId", this.groupId)
    result.putString("groupName", this.groupName)
    result.putString("groupImage", this.groupImage)
    result.putBoolean("canResetInvite", this.canResetInvite)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("groupId", this.groupId)
    result.set("groupName", this.groupName)
    result.set("groupImage", this.groupImage)
    result.set("canResetInvite", this.canResetInvite)
    return result
  }

  companion object {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    @JvmStatic
    fun fromBundle(bundle: Bundle): GroupCodeFragmentArgs {
      // This sets the loader the bundle uses for any unparcelling of its contents before the
      // values are read.
      bundle.classLoader = GroupCodeFragmentArgs::class.java.classLoader
      val __groupId : Long
      // The key is checked first because getLong returns 0 for a missing key, which could not be
      // told apart from a real id of 0.
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getLong("groupId")
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      val __groupName : String?
      if (bundle.containsKey("groupName")) {
        __groupName = bundle.getString("groupName")
        // A key that is present but holds null, as after putString("groupName", null), gets here
        // and is rejected rather than passed to the non-null field.
        if (__groupName == null) {
          throw IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupName\" is missing and does not have an android:defaultValue")
      }
      val __groupImage : String?
      if (bundle.containsKey("groupImage")) {
        __groupImage = bundle.getString("groupImage")
        if (__groupImage == null) {
          throw IllegalArgumentException("Argument \"groupImage\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupImage\" is missing and does not have an android:defaultValue")
      }
      val __canResetInvite : Boolean
      // A missing flag becomes false, so args written without it still parse.
      if (bundle.containsKey("canResetInvite")) {
        __canResetInvite = bundle.getBoolean("canResetInvite")
      } else {
        __canResetInvite = false
      }
      return GroupCodeFragmentArgs(__groupId, __groupName, __groupImage, __canResetInvite)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupCodeFragmentArgs {
      val __groupId : Long?
      if (savedStateHandle.contains("groupId")) {
        // The handle returns boxed values, so a stored null can come back here, which the Bundle
        // path's getLong cannot yield.
        __groupId = savedStateHandle["groupId"]
        if (__groupId == null) {
          throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      val __groupName : String?
      if (savedStateHandle.contains("groupName")) {
        __groupName = savedStateHandle["groupName"]
        if (__groupName == null) {
          throw IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupName\" is missing and does not have an android:defaultValue")
      }
      val __groupImage : String?
      if (savedStateHandle.contains("groupImage")) {
        __groupImage = savedStateHandle["groupImage"]
        if (__groupImage == null) {
          throw IllegalArgumentException("Argument \"groupImage\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupImage\" is missing and does not have an android:defaultValue")
      }
      val __canResetInvite : Boolean?
      if (savedStateHandle.contains("canResetInvite")) {
        // The same null check as for groupId applies, because a present key may still map to null
        // in the handle.
        __canResetInvite = savedStateHandle["canResetInvite"]
        if (__canResetInvite == null) {
          throw IllegalArgumentException("Argument \"canResetInvite\" of type boolean does not support null values")
        }
      } else {
        __canResetInvite = false
      }
      return GroupCodeFragmentArgs(__groupId, __groupName, __groupImage, __canResetInvite)
    }
  }
}
