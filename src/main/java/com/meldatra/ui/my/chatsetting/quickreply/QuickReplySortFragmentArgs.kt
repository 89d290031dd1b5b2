/*
 * Carries the sort page's single required string argument, mode, to and from a Bundle or a
 * SavedStateHandle. toBundle and toSavedStateHandle write it under the key "mode". fromBundle and
 * fromSavedStateHandle read it back and throw IllegalArgumentException when the key is absent or
 * holds null. Any string passes; the fragment treats everything except "items" as category mode.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class QuickReplySortFragmentArgs(
  val mode: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("mode", this.mode)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("mode", this.mode)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): QuickReplySortFragmentArgs {
      bundle.setClassLoader(QuickReplySortFragmentArgs::class.java.classLoader)
      val __mode : String?
      if (bundle.containsKey("mode")) {
        __mode = bundle.getString("mode")
        if (__mode == null) {
          throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue")
      }
      return QuickReplySortFragmentArgs(__mode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): QuickReplySortFragmentArgs {
      val __mode : String?
      if (savedStateHandle.contains("mode")) {
        __mode = savedStateHandle.get<String?>("mode")
        if (__mode == null) {
          throw IllegalArgumentException("Argument \"mode\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"mode\" is missing and does not have an android:defaultValue")
      }
      return QuickReplySortFragmentArgs(__mode)
    }
  }
}
