/*
 * Function object that, when invoked with an OnBase callback, uploads the file at url through
 * OpenIM using an empty put listener.
 */
package com.meldatra.ui.my

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.PutArgs

internal class HeadImgUploadCallback(
    private val url: String
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().uploadFile(callback, HeadImgEmptyPutListener(), PutArgs(url))
    }
}
