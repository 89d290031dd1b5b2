/*
 * Holds the signature screen's navigation arguments: one signature string that defaults to empty.
 * It converts to and from a Bundle or a SavedStateHandle under the key "signature". A missing key
 * yields the empty default, while a key present with a null value throws IllegalArgumentException.
 */
package com.meldatra.ui.my.personalInfo.signature

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SignatureFragmentArgs(
  val signature: String = "",
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("signature", this.signature)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("signature", this.signature)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SignatureFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read.
      bundle.classLoader = SignatureFragmentArgs::class.java.classLoader
      val __signature : String
      if (bundle.containsKey("signature")) {
        __signature = bundle.getString("signature") ?:
            throw IllegalArgumentException("Argument \"signature\" is marked as non-null but was passed a null value.")
      } else {
        __signature = ""
      }
      return SignatureFragmentArgs(__signature)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SignatureFragmentArgs {
      val __signature : String?
      if (savedStateHandle.contains("signature")) {
        // Reading the handle gives a nullable String, so the non-null rule is checked by hand.
        __signature = savedStateHandle["signature"]
        if (__signature == null) {
          throw IllegalArgumentException("Argument \"signature\" is marked as non-null but was passed a null value")
        }
      } else {
        __signature = ""
      }
      return SignatureFragmentArgs(__signature)
    }
  }
}
