/*
 * Carries the single Long argument the tag sheet needs and converts it to and from a Bundle and a
 * SavedStateHandle. Both forms use the key "tagUserID". Either reader throws an
 * IllegalArgumentException when the value is absent.
 */
package com.meldatra.ui.chat.room.dialog

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TagNameBottomSheetArgs(
  val tagUserID: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("tagUserID", this.tagUserID)
    return result
  }

  /**
   * The key written here must match the one fromSavedStateHandle checks, or reading it back fails
   * as missing.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("tagUserID", this.tagUserID)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): TagNameBottomSheetArgs {
      // The class loader is set before any read so the bundle unparcels with this class's loader.
      bundle.classLoader = TagNameBottomSheetArgs::class.java.classLoader
      val __tagUserID : Long
      if (bundle.containsKey("tagUserID")) {
        // The value is read only after containsKey succeeds, so the default of getLong is never
        // what is returned for an absent key.
        __tagUserID = bundle.getLong("tagUserID")
      } else {
        throw IllegalArgumentException("Required argument \"tagUserID\" is missing and does not have an android:defaultValue")
      }
      return TagNameBottomSheetArgs(__tagUserID)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        TagNameBottomSheetArgs {
      // Declared nullable because the handle's getter can yield null.
      val __tagUserID : Long?
      if (savedStateHandle.contains("tagUserID")) {
        __tagUserID = savedStateHandle["tagUserID"]
        // A key that is present but stored with a null value is rejected, just as a missing key
        // is.
        if (__tagUserID == null) {
          throw IllegalArgumentException("Argument \"tagUserID\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"tagUserID\" is missing and does not have an android:defaultValue")
      }
      return TagNameBottomSheetArgs(__tagUserID)
    }
  }
}
