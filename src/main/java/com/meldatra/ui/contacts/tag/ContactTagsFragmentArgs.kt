/*
 * Holds the one userId navigation argument for the contact tags screen and converts it to and from
 * a Bundle or a SavedStateHandle, always under the key "userId". When the key is absent, either
 * reader falls back to 0, which is also the constructor default. So a missing argument and an
 * explicit 0 produce equal objects.
 */
package com.meldatra.ui.contacts.tag

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ContactTagsFragmentArgs(
  val userId: Long = 0
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("userId", this.userId)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("userId", this.userId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ContactTagsFragmentArgs {
      // Points the bundle at this class's loader before any value is read from it.
      bundle.classLoader = ContactTagsFragmentArgs::class.java.classLoader
      val __userId : Long
      // A missing key gives 0 here; getLong would also return 0 for an absent key.
      if (bundle.containsKey("userId")) {
        __userId = bundle.getLong("userId")
      } else {
        __userId = 0L
      }
      return ContactTagsFragmentArgs(__userId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ContactTagsFragmentArgs {
      val __userId : Long?
      if (savedStateHandle.contains("userId")) {
        __userId = savedStateHandle["userId"]
        // A key that is present but holds null is rejected rather than defaulted, because userId
        // is a non-null Long. Only a missing key becomes 0.
        if (__userId == null) {
          throw IllegalArgumentException("Argument \"userId\" of type long does not support null values")
        }
      } else {
        __userId = 0L
      }
      return ContactTagsFragmentArgs(__userId)
    }
  }
}
