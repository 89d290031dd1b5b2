/*
 * Carries the remark screen's one required navigation argument, groupId, and converts it between
 * the typed object, a Bundle and a SavedStateHandle. All four conversions use the same "groupId"
 * key. Both factories throw IllegalArgumentException when the key is absent, so the fragment
 * cannot start without a group.
 */
package com.meldatra.ui.chat.groupDetail.remark

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

// ========================================
// Args (参数类)
// ========================================

data class GroupRemarkUserNameFragmentArgs(
    val groupId: Long
) : NavArgs {
    /**
     * Writes groupId under the same key that fromBundle reads, so a round trip returns an equal
     * instance.
     */
    fun toBundle(): Bundle {
        return Bundle().apply {
            putLong("groupId", groupId)
        }
    }

    fun toSavedStateHandle(): SavedStateHandle {
        return SavedStateHandle().apply {
            set("groupId", groupId)
        }
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupRemarkUserNameFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read from
            // it.
            bundle.classLoader = GroupRemarkUserNameFragmentArgs::class.java.classLoader
            // The containsKey check is needed because getLong returns 0 for a missing key, which
            // would pass silently as a group id.
            val __groupId = if (bundle.containsKey("groupId")) {
                bundle.getLong("groupId")
            } else {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            return GroupRemarkUserNameFragmentArgs(__groupId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupRemarkUserNameFragmentArgs {
            val __groupId = if (savedStateHandle.contains("groupId")) {
                // get returns null when the key is present but holds null or a non-Long value, and
                // a primitive long cannot take null, so this fails fast instead.
                savedStateHandle.get<Long>("groupId") ?: throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            return GroupRemarkUserNameFragmentArgs(__groupId)
        }
    }
}
