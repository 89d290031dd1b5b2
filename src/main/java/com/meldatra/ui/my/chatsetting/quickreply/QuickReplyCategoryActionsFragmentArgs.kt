/*
 * Holds the one required categoryId navigation argument for the category actions screen and
 * converts it to and from a Bundle or a SavedStateHandle, both under the key categoryId. The two
 * readers apply the same checks, so a constructed args object always holds a non-null id.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class QuickReplyCategoryActionsFragmentArgs(
    val categoryId: String,
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("categoryId", categoryId)
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("categoryId", categoryId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickReplyCategoryActionsFragmentArgs {
            // Sets the bundle's class loader before reading, so its values are unmarshalled with
            // this class's loader.
            bundle.classLoader = QuickReplyCategoryActionsFragmentArgs::class.java.classLoader
            // A missing key and a key present with a null value are rejected separately, each with
            // an IllegalArgumentException.
            val categoryId: String? = if (bundle.containsKey("categoryId")) {
                bundle.getString("categoryId")
            } else {
                throw IllegalArgumentException("Required argument \"categoryId\" is missing and does not have an android:defaultValue")
            }
            if (categoryId == null) {
                throw IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.")
            }
            return QuickReplyCategoryActionsFragmentArgs(categoryId)
        }

        @JvmStatic
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): QuickReplyCategoryActionsFragmentArgs {
            // Same rule as fromBundle: the key must be present and non-null, otherwise an
            // IllegalArgumentException is thrown.
            val categoryId: String? = if (savedStateHandle.contains("categoryId")) {
                savedStateHandle["categoryId"]
            } else {
                throw IllegalArgumentException("Required argument \"categoryId\" is missing and does not have an android:defaultValue")
            }
            if (categoryId == null) {
                throw IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value")
            }
            return QuickReplyCategoryActionsFragmentArgs(categoryId)
        }
    }
}
