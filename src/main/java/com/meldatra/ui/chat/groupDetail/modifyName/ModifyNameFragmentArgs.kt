/*
 * Carries the rename screen's group id and current name and converts them to and from a Bundle or
 * a SavedStateHandle under the keys "groupId" and "groupName". Both read paths need both keys and
 * a non-null name. They throw IllegalArgumentException instead of using defaults, so a caller must
 * supply both values.
 */
package com.meldatra.ui.chat.groupDetail.modifyName

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class ModifyNameFragmentArgs(
  public val groupId: Long,
  public val groupName: String,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    // These keys must match the ones read in fromBundle and fromSavedStateHandle.
    result.putLong("groupId", this.groupId)
    result.putString("groupName", this.groupName)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["groupId"] = this.groupId
    result["groupName"] = this.groupName
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ModifyNameFragmentArgs {
      // The class loader is set before anything is read from the bundle.
      bundle.setClassLoader(ModifyNameFragmentArgs::class.java.classLoader)
      val __groupId : Long
      // getLong returns 0 for an absent key, so the containsKey check is what tells a missing id
      // apart from a real id of 0.
      if (bundle.containsKey("groupId")) {
        __groupId = bundle.getLong("groupId")
      } else {
        throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
      }
      val __groupName : String?
      if (bundle.containsKey("groupName")) {
        // A key that is present but holds null is rejected, just like a missing key.
        __groupName = bundle.getString("groupName")
        if (__groupName == null) {
          throw IllegalArgumentException("Argument \"groupName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"groupName\" is missing and does not have an android:defaultValue")
      }
      // For example, a bundle with groupId=42 and groupName="Team" gives
      // ModifyNameFragmentArgs(42, "Team").
      return ModifyNameFragmentArgs(__groupId, __groupName)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ModifyNameFragmentArgs {
      // This is nullable because the handle can hold null under a key that is present; that case
      // is rejected below.
      val __groupId : Long?
      if (savedStateHandle.contains("groupId")) {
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
      return ModifyNameFragmentArgs(__groupId, __groupName)
    }
  }
}
