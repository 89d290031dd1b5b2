/*
 * Holds the two integer arguments of the unified share screen and converts them to and from a
 * Bundle or a SavedStateHandle, using the keys share_type and maxTargets. Both readers fall back
 * to 0 for a missing key, so an empty Bundle yields shareType 0 and maxTargets 0.
 */
package com.meldatra.ui.share

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class UnifiedShareFragmentArgs(
    val shareType: Int = 0,
    val maxTargets: Int = 0
) : NavArgs {
    fun toBundle(): Bundle {
        val result =
            Bundle()
        result.putInt("share_type", this.shareType)
        // These key spellings must match the ones read in fromBundle and fromSavedStateHandle, or
        // the values silently come back as 0.
        result.putInt("maxTargets", this.maxTargets)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result =
            SavedStateHandle()
        result.set("share_type", this.shareType)
        result.set("maxTargets", this.maxTargets)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): UnifiedShareFragmentArgs {
            // Setting the class loader first lets the Bundle unparcel its contents with this
            // class's loader.
            bundle.setClassLoader(UnifiedShareFragmentArgs::class.java.classLoader)
            val _share_type : Int
            if (bundle.containsKey("share_type")) {
                _share_type = bundle.getInt("share_type")
            } else {
                _share_type = 0
            }
            val _maxTargets : Int
            if (bundle.containsKey("maxTargets")) {
                _maxTargets = bundle.getInt("maxTargets")
            } else {
                _maxTargets = 0
            }
            return UnifiedShareFragmentArgs(_share_type, _maxTargets)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                UnifiedShareFragmentArgs {
            val _share_type : Int?
            if (savedStateHandle.contains("share_type")) {
                // A key that is present but holds null is rejected, whereas a missing key falls
                // back to 0.
                _share_type = savedStateHandle["share_type"]
                if (_share_type == null) {
                    throw IllegalArgumentException("Argument \"share_type\" of type integer does not support null values")
                }
            } else {
                _share_type = 0
            }
            val _maxTargets : Int?
            if (savedStateHandle.contains("maxTargets")) {
                _maxTargets = savedStateHandle["maxTargets"]
                if (_maxTargets == null) {
                    throw IllegalArgumentException("Argument \"maxTargets\" of type integer does not support null values")
                }
            } else {
                _maxTargets = 0
            }
            return UnifiedShareFragmentArgs(_share_type, _maxTargets)
        }
    }
}
