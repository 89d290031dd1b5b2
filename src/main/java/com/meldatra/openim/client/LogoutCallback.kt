/*
 * Passes the caller's callback to logout on the shared OpenIMClient instance, with no added
 * handling.
 */
package com.meldatra.openim.client

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

/** Forwards the given callback to [OpenIMClient.logout]. */
internal object LogoutCallback : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().logout(callback)
    }
}
