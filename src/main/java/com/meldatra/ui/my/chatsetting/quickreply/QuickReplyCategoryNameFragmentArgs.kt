/*
 * Holds the optional categoryId argument of the category-name screen and converts it to and from a
 * Bundle or a SavedStateHandle under the key "categoryId". A missing key reads as null, the same
 * as the default, which the screen treats as adding a new category. The to and from methods for
 * each container use the same key, so one value can be written and read back.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class QuickReplyCategoryNameFragmentArgs(
    val categoryId: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("categoryId", this.categoryId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("categoryId", this.categoryId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickReplyCategoryNameFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = QuickReplyCategoryNameFragmentArgs::class.java.classLoader
            val __categoryId : String?
            if (bundle.containsKey("categoryId")) {
                __categoryId = bundle.getString("categoryId")
            } else {
                __categoryId = null
            }
            return QuickReplyCategoryNameFragmentArgs(__categoryId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): QuickReplyCategoryNameFragmentArgs {
            val __categoryId : String?
            if (savedStateHandle.contains("categoryId")) {
                __categoryId = savedStateHandle["categoryId"]
            } else {
                __categoryId = null
            }
            return QuickReplyCategoryNameFragmentArgs(__categoryId)
        }
    }
}
