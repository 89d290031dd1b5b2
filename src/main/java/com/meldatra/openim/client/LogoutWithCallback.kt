package com.meldatra.openim.client

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

/** Logs out and reports the native result to the given callback. */
internal object  LogoutWithCallback: (OnBase<String>) -> Unit{
    /**
     * Uses the SDK singleton; the callback receives the logout result unchanged.
     */
    override operator fun invoke(cb: OnBase<String>) {
        OpenIMClient.getInstance().logout(cb)
    }
}
