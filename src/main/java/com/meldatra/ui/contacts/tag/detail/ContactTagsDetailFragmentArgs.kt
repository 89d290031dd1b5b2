/*
 * Holds the three navigation arguments for the tag detail screen and converts them to and from a
 * Bundle or a SavedStateHandle. Both directions use the same key strings, so renaming a key on one
 * side breaks the other. An absent key falls back to the constructor default, so an empty Bundle
 * gives tagName "", tagId 0 and tagCount 0.
 */
package com.meldatra.ui.contacts.tag.detail

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ContactTagsDetailFragmentArgs(
    val tagName: String = "",
    val tagId: Long = 0,
    val tagCount: Int = 0,
) : NavArgs {
    fun toBundle(): Bundle =
        Bundle().also {
            it.putString("tagName", this.tagName)
            it.putLong("tagId", this.tagId)
            it.putInt("tagCount", this.tagCount)
        }

    fun toSavedStateHandle(): SavedStateHandle =
        SavedStateHandle().also {
            it["tagName"] = this.tagName
            it["tagId"] = this.tagId
            it["tagCount"] = this.tagCount
        }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContactTagsDetailFragmentArgs {
            // Sets the class loader before any value is read, so the Bundle unparcels its contents
            // with this class's loader.
            bundle.classLoader = ContactTagsDetailFragmentArgs::class.java.classLoader
            return ContactTagsDetailFragmentArgs(
                tagName = if (bundle.containsKey("tagName")) {
                    // A present key holding null throws here instead of falling back to "", so
                    // absent and explicitly null are treated differently.
                    bundle.getString("tagName") ?: throw IllegalArgumentException("Argument \"tagName\" is marked as non-null but was passed a null value.")
                } else {
                    ""
                },
                tagId = if (bundle.containsKey("tagId")) {
                    // getLong returns 0 if the stored value is not a Long, so a wrong type gives
                    // the same result as the default.
                    bundle.getLong("tagId")
                } else {
                    0
                },
                tagCount = if (bundle.containsKey("tagCount")) {
                    bundle.getInt("tagCount")
                } else {
                    0
                },
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ContactTagsDetailFragmentArgs {
            return ContactTagsDetailFragmentArgs(
                tagName = if (savedStateHandle.contains("tagName")) {
                    // Values come back through the handle's generic get, so the expected type is
                    // inferred from the constructor parameter rather than checked here.
                    savedStateHandle["tagName"] ?: throw IllegalArgumentException("Argument \"tagName\" is marked as non-null but was passed a null value")
                } else {
                    ""
                },
                tagId = if (savedStateHandle.contains("tagId")) {
                    // Unlike the Bundle path, an explicit null stored for tagId or tagCount
                    // throws, because the handle keeps boxed values that can be null.
                    savedStateHandle["tagId"] ?: throw IllegalArgumentException("Argument \"tagId\" of type long does not support null values")
                } else {
                    0
                },
                tagCount = if (savedStateHandle.contains("tagCount")) {
                    savedStateHandle["tagCount"] ?: throw IllegalArgumentException("Argument \"tagCount\" of type integer does not support null values")
                } else {
                    0
                },
            )
        }
    }
}
