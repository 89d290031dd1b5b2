/*
 * Wraps the SDK push token upload for one registration id as a callable that receives the result
 * callback when it runs.
 */
package com.meldatra.openim.client

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class UploadPushRegistrationId(private val registrationId: String) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().updateFcmToken(callback, registrationId, 2592000L)
    }
}
