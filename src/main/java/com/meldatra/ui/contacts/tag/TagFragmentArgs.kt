/*
 * Carries the userId argument for the tag screen and writes it into a new Bundle or
 * SavedStateHandle under "userId". The companion readers turn either container back into a
 * TagFragmentArgs. An absent key gives 0, matching the default.
 */
package com.meldatra.ui.contacts.tag

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class TagFragmentArgs(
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
    fun fromBundle(bundle: Bundle): TagFragmentArgs {
      // Sets the class loader before reading so the bundle resolves classes from this class's
      // loader.
      bundle.classLoader = TagFragmentArgs::class.java.classLoader
      val __userId : Long
      if (bundle.containsKey("userId")) {
        __userId = bundle.getLong("userId")
      } else {
        __userId = 0L
      }
      return TagFragmentArgs(__userId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): TagFragmentArgs {
      val __userId : Long?
      if (savedStateHandle.contains("userId")) {
        __userId = savedStateHandle["userId"]
        // A stored null fails fast instead of silently becoming 0. Only the absence of the key is
        // treated as the default.
        if (__userId == null) {
          throw IllegalArgumentException("Argument \"userId\" of type long does not support null values")
        }
      } else {
        __userId = 0L
      }
      return TagFragmentArgs(__userId)
    }
  }
}
