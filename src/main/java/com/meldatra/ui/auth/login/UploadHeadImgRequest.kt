/*
 * Starts an OpenIM file upload with PutArgs built from faceUrl. The outcome is reported through
 * the given callback, and a new UploadedUrlListener serves as the put-file listener.
 */
package com.meldatra.ui.auth.login

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.PutArgs

internal class UploadHeadImgRequest(
    private val faceUrl: String,
) : ((OnBase<String>) -> Unit) {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().uploadFile(
            callback,
            UploadedUrlListener(),
            PutArgs(faceUrl),
        )
    }
}
