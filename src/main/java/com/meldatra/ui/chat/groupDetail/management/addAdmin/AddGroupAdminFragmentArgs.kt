/*
 * Holds the one required navigation argument, groupId, for the add-admin screen. It converts that
 * argument to and from a Bundle or a SavedStateHandle under the key "groupId". Both readers throw
 * IllegalArgumentException when the key is absent, because there is no default.
 */
package com.meldatra.ui.chat.groupDetail.management.addAdmin

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class AddGroupAdminFragmentArgs(
    val groupId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("groupId", this.groupId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AddGroupAdminFragmentArgs {
            bundle.classLoader = AddGroupAdminFragmentArgs::class.java.classLoader
            return when {
                bundle.containsKey("groupId") -> {
                    // getLong is reached only after containsKey, because a missing key would
                    // otherwise read as 0 and pass silently.
                    val groupId = bundle.getLong("groupId")
                    AddGroupAdminFragmentArgs(groupId)
                }
                else -> throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): AddGroupAdminFragmentArgs {
            return when {
                savedStateHandle.contains("groupId") -> {
                    val groupId = savedStateHandle.get<Long>("groupId")
                    // A key can be present with a null value. A long argument cannot hold null, so
                    // that case is rejected apart from the missing-key case.
                    if (groupId == null) {
                        throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
                    }
                    AddGroupAdminFragmentArgs(groupId)
                }
                else -> throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
