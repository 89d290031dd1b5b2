/*
 * Logs each setAppBackgroundStatus result, tagged with the background flag captured at
 * construction.
 */
package com.meldatra.openim.client

import open_im_sdk_callback.Base
import timber.log.Timber

/**
 * A minimal [Base] callback for `setAppBackgroundStatus` that logs the outcome.
 */
internal class AppBackgroundStatusCallback(
    private val isBackground: Boolean,
) : Base {
    /**
     * Failures log at warning level with the native error code and message.
     */
    override fun onError(code: Int, msg: String?) {
        Timber.w("setAppBackgroundStatus onError: code=$code msg=$msg, isBackground=$isBackground")
    }

    override fun onSuccess(data: String?) {
        Timber.d("setAppBackgroundStatus ok: isBackground=$isBackground")
    }
}
