/*
 * Carries the single non-null String argument the URL sheet needs and converts it to and from a
 * Bundle and a SavedStateHandle under the key "URL". Both readers throw an
 * IllegalArgumentException when the key is absent or its value is null.
 */
package com.meldatra.ui.chat.room.dialog

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class URLBottomSheetFragmentArgs(
  val URL: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The key written here must match the one fromBundle checks, or reading it back fails as
    // missing.
    result.putString("URL", this.URL)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("URL", this.URL)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): URLBottomSheetFragmentArgs {
      // The class loader is set before reading so the bundle unparcels with this class's loader.
      bundle.classLoader = URLBottomSheetFragmentArgs::class.java.classLoader
      val __url : String?
      if (bundle.containsKey("URL")) {
        // getString can return null even when containsKey is true, since a key may be stored with
        // a null value, so the result is checked next.
        __url = bundle.getString("URL")
        if (__url == null) {
          throw IllegalArgumentException("Argument \"URL\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"URL\" is missing and does not have an android:defaultValue")
      }
      return URLBottomSheetFragmentArgs(__url)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): URLBottomSheetFragmentArgs {
      val __url : String?
      if (savedStateHandle.contains("URL")) {
        // The handle returns null both for a stored null and for a value that is not a String, and
        // either case is rejected below.
        __url = savedStateHandle["URL"]
        if (__url == null) {
          throw IllegalArgumentException("Argument \"URL\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"URL\" is missing and does not have an android:defaultValue")
      }
      return URLBottomSheetFragmentArgs(__url)
    }
  }
}
