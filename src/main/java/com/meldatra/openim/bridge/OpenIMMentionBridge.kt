/*
 * Reads the OpenIM at-all tag, strips one pair of surrounding double quotes, and caches the
 * result.
 */
package com.meldatra.openim.bridge

import io.openim.android.sdk.OpenIMClient

object OpenIMMentionBridge {
    @Volatile private var cachedAtAllTag: String? = null

    fun getAtAllTag(): String {
        cachedAtAllTag?.let { return it }
        val tag = try {
            val raw = OpenIMClient.getInstance().conversationManager.atAllTag
            (raw ?: "").removeSurrounding("\"")
        } catch (_: Exception) {
            ""
        }
        // Only a non-empty tag is cached, so after a null result or an exception the SDK is asked
        // again on the next call.
        if (tag.isNotEmpty()) cachedAtAllTag = tag
        return tag
    }

    internal fun resetForTest() {
        cachedAtAllTag = null
    }
}
