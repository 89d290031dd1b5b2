package com.meldatra.openim.bridge

import io.openim.android.sdk.OpenIMClient
import timber.log.Timber

/**
 * Translate an OpenIM-issued file URL into a viewable URL for the current cloud.
 *
 * Rules:
 * - Blank in → blank out.
 * - With [skipResolve] the URL is returned unchanged.
 * - If SDK throws, fall back to the raw URL so one malformed upstream value
 *   does not pin every conversation into an empty-bubble render.
 */
object OpenIMFileUrlResolver {

    fun resolve(url: String?, skipResolve: Boolean = false): String {
        if (url.isNullOrEmpty()) return ""
        if (skipResolve) return url
        return try {
            // A null result makes !! throw NullPointerException, which the catch below turns into
            // a passthrough of the original url.
            OpenIMClient.getInstance().resolveFileURL(url)!!
        } catch (e: Exception) {
            Timber.tag("ResolveFileURL").w(e, "resolve failed; passthrough")
            url
        }
    }
}
