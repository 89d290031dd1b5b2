/*
 * Uploads a local file through the OpenIM SDK, suspending until its callback reports, then
 * extracts a URL from the JSON result and resolves it.
 */
package com.meldatra.openim.bridge

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import org.json.JSONException
import org.json.JSONObject

/**
 * OpenIM file uploader wrapper.
 * Uses OpenIM's `uploadFile(callback, listener, PutArgs)` and resolves the
 * returned URL through [OpenIMFileUrlResolver].
 */
object OpenIMFileUploader {
    internal fun extractUrl(raw: String): String {
        val urlString = try {
            JSONObject(raw).opt("url") as? String
        } catch (_: JSONException) {
            null
        }

        // A missing, non-string or empty url returns raw; for example, {"url":""} returns the
        // whole JSON text.
        return urlString?.takeIf { it.isNotEmpty() } ?: raw
    }

    suspend fun upload(filePath: String): String {
        val raw = awaitOpenIM<String> { callback ->
            OpenIMClient.getInstance().uploadFile(
                callback,
                object : OnPutFileListener {},
                PutArgs(filePath),
            )
        }
        // If resolving fails, the URL is returned unchanged.
        return OpenIMFileUrlResolver.resolve(extractUrl(raw))
    }
}
