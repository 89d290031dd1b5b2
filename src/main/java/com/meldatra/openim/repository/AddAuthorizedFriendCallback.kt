/*
 * Wraps an OpenIM add-friend request that carries an authorization token. Invoking it with an SDK
 * callback calls addFriendWithToken, passing the friend id as a decimal string.
 */
package com.meldatra.openim.repository

import com.meldatra.core.entity.kotlin.FriendRequestAuthorization
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import kotlin.jvm.functions.Function1

internal class AddAuthorizedFriendCallback(
    private val friendUserId: Long,
    private val reqMessage: String,
    private val authorization: FriendRequestAuthorization,
) : Function1<OnBase<String>, Unit> {
    override fun invoke(callback: OnBase<String>) {
        // Callers must pass a Token authorization, because the cast below throws
        // ClassCastException for any other kind.
        OpenIMClient.getInstance().friendshipManager.addFriendWithToken(
            callback,
            friendUserId.toString(),
            reqMessage,
            (authorization as FriendRequestAuthorization.Token).value,
        )
    }
}
