/*
 * Carries the chat session and group ids into the search-history screen and converts them to and
 * from a Bundle or a SavedStateHandle under the same two keys. Both readers fall back to 0L for a
 * missing key, so a caller that passes nothing gets the constructor defaults. The SavedStateHandle
 * reader throws IllegalArgumentException when a key is present but holds null.
 */
package com.meldatra.ui.search.chat

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SearchChatHistoryFragmentArgs(
    val chatSessionId: Long = 0L,
    val groupId: Long = 0L
) : NavArgs {

    @Suppress("DEPRECATION")
    fun toBundle() = Bundle().apply {
        // These keys match the ones fromBundle reads, so a round trip through toBundle and
        // fromBundle yields equal args.
        putLong("chatSessionId", chatSessionId)
        putLong("groupId", groupId)
    }

    fun toSavedStateHandle() = SavedStateHandle().apply {
        set("chatSessionId", chatSessionId)
        set("groupId", groupId)
    }

    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchChatHistoryFragmentArgs {
            bundle.classLoader = SearchChatHistoryFragmentArgs::class.java.classLoader
            // getLong alone would also give 0 for an absent key; the containsKey check spells the
            // default out.
            val __chatSessionId : Long = if (bundle.containsKey("chatSessionId")) {
                bundle.getLong("chatSessionId")
            } else {
                0L
            }
            val __groupId : Long = if (bundle.containsKey("groupId")) {
                bundle.getLong("groupId")
            } else {
                0L
            }
            return SearchChatHistoryFragmentArgs(__chatSessionId,__groupId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                SearchChatHistoryFragmentArgs {
            val __chatSessionId : Long?
            if (savedStateHandle.contains("chatSessionId")) {
                __chatSessionId = savedStateHandle["chatSessionId"]
                // A key holding null is rejected rather than treated as absent, because the
                // constructor takes a non-null Long.
                if (__chatSessionId == null) {
                    throw IllegalArgumentException("Argument \"chatSessionId\" of type long does not support null values")
                }
            } else {
                __chatSessionId = 0L
            }
            val __groupId : Long?
            if (savedStateHandle.contains("groupId")) {
                __groupId = savedStateHandle["groupId"]
                if (__groupId == null) {
                    throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
                }
            } else {
                __groupId = 0L
            }
            return SearchChatHistoryFragmentArgs(__chatSessionId,__groupId)
        }
    }
}
