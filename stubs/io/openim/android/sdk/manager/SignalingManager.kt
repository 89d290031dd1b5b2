// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.manager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.answer
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnSignalingListener
import localserver.ImServer
import localserver.signalingAccept
import localserver.signalingCancel
import localserver.signalingForceEnd
import localserver.signalingHangUp
import localserver.signalingInvite
import localserver.signalingReject
import localserver.signalingRoomOfGroup
import localserver.signalingTokenOfRoom

/** Call signalling; requests and answers are JSON (SignalingInfo in, SignalingCertificate out). */
class SignalingManager internal constructor(private val client: OpenIMClient) {
    fun setOnSignalingListener(listener: OnSignalingListener?) {
        client.session.signalingListener = listener
    }

    /**
     * The server call runs on the calling thread, and the callback is invoked before this method
     * returns. The OpenIM SDK differs: its calls answer later through its native core.
     */
    fun signalingInvite(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingInvite(client.me(), req, false) }

    fun signalingInviteInGroup(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingInvite(client.me(), req, true) }

    fun signalingAccept(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingAccept(client.me(), req) }

    fun signalingReject(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingReject(client.me(), req) }

    fun signalingCancel(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingCancel(client.me(), req) }

    fun signalingHungUp(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingHangUp(client.me(), req) }

    fun signalingForceEnd(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingForceEnd(client.me(), req) }

    fun signalingGetRoomByGroupID(callback: OnBase<String>?, groupID: String?) = answer(callback) { ImServer.signalingRoomOfGroup(client.me(), groupID) }

    fun signalingGetTokenByRoomID(callback: OnBase<String>?, req: String?) = answer(callback) { ImServer.signalingTokenOfRoom(client.me(), req) }
}
