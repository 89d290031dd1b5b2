/*
 * Contract for turning error codes into user text. The default helpers each pin a source or
 * override a few codes, then delegate to resolve.
 */
package com.meldatra.ui.error

import android.content.Context
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError

interface ErrorResolver {
    fun resolve(context: Context, errCode: Int, fallbackMsg: String, source: ErrSource): String

    /**
     * With source UNKNOWN, source-gated codes such as 1422 and 1428 find no mapping and fall back
     * to the generic text.
     */
    fun resolveWithMessage(context: Context, errCode: Int, fallbackMsg: String): String {
        return resolve(context, errCode, fallbackMsg, ErrSource.UNKNOWN)
    }

    /**
     * These three codes always give the friend-request-unavailable text, overriding 20728's own
     * table entry; all other codes go to resolve with an empty message.
     */
    fun resolveCode(context: Context, errCode: Int, source: ErrSource): String {
        return when (errCode) {
            20740,
            20741,
            20728,
            -> context.getString(StringResources.error_friend_request_unavailable)

            else -> resolve(context, errCode, fallbackMsg = "", source = source)
        }
    }

    fun resolveWithFallback(
        context: Context,
        errCode: Int,
        fallbackMsg: String,
        source: ErrSource,
    ): String {
        return when {
            source == ErrSource.CHAT_PORTAL && errCode == 20101 ->
                context.getString(StringResources.error_group_invite_link_expired)

            else -> resolve(context, errCode, fallbackMsg, source)
        }
    }

    fun resolveError(context: Context, error: UiError): String
}
