package com.meldatra.openim.client

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

/** Starts the low-level IM login and forwards its completion callback unchanged. */
internal class LoginCallback(
    private val userID: String,
    private val token: String,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        // The SDK takes the callback first, then userID and token; the credentials are held until
        // invoke.
        OpenIMClient.getInstance().login(callback, userID, token)
    }
}
