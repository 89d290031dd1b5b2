/*
 * Carries the selectedMembers navigation argument for the create-group screen and converts it to
 * and from a Bundle or a SavedStateHandle under the single key "selectedMembers". Both read paths
 * treat a missing key and a null value differently: absence throws, while a stored null gives args
 * with null members. Each stored element is cast back to ShareTarget when read.
 */
package com.meldatra.ui.createGroup

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CreateGroupFragmentArgs(
  val selectedMembers: Array<com.meldatra.core.entity.kotlin.ShareTarget>?
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The array is stored as a parcelable array, so fromBundle gets it back as Array<Parcelable>
    // and must cast each element.
    result.putParcelableArray("selectedMembers", this.selectedMembers as Array<Parcelable>?)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("selectedMembers", this.selectedMembers)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CreateGroupFragmentArgs {
      // Sets this class's loader on the bundle so the parcelable ShareTarget elements can be
      // unmarshalled when the array is read.
      bundle.classLoader = CreateGroupFragmentArgs::class.java.classLoader
      val __selectedMembers : Array<com.meldatra.core.entity.kotlin.ShareTarget>?
      if (bundle.containsKey("selectedMembers")) {
        val selectedMembersArgType = bundle.getParcelableArray("selectedMembers")
        if (selectedMembersArgType != null) {
          // Copies into a new typed array; an element that is not a ShareTarget throws
          // ClassCastException here.
          __selectedMembers = selectedMembersArgType.map {
          (it as com.meldatra.core.entity.kotlin.ShareTarget)
        }.toTypedArray()
        } else {
          __selectedMembers = null
        }
      } else {
        // The argument has no default, so a bundle without the key is rejected rather than
        // producing null members.
        throw IllegalArgumentException("Required argument \"selectedMembers\" is missing and does not have an android:defaultValue")
      }
      return CreateGroupFragmentArgs(__selectedMembers)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CreateGroupFragmentArgs {
      val __selectedMembers : Array<com.meldatra.core.entity.kotlin.ShareTarget>?
      if (savedStateHandle.contains("selectedMembers")) {
        // The handle may hold the array saved by toSavedStateHandle, so it is read back as
        // Array<Parcelable> and cast per element below.
        val selectedMembersArgType : Array<Parcelable>? = savedStateHandle["selectedMembers"]
        if (selectedMembersArgType != null) {
          __selectedMembers = selectedMembersArgType.map {
          (it as com.meldatra.core.entity.kotlin.ShareTarget)
        }.toTypedArray()
        } else {
          __selectedMembers = null
        }
      } else {
        throw IllegalArgumentException("Required argument \"selectedMembers\" is missing and does not have an android:defaultValue")
      }
      return CreateGroupFragmentArgs(__selectedMembers)
    }
  }
}
