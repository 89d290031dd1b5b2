/*
 * Builds one voice-call config from the room's session id and the peer's session record, then
 * hands that same config to both the foreground call service and the call screen.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.ui.call.CallActivity
import com.meldatra.ui.call.service.CallForegroundService
import com.meldatra.ui.utils.PermissionHelper

/** Once the call permissions are granted, places a one-to-one voice call to the room's peer. */
internal class CallPermissionCallback(
    private val fragment: BaseChatFragment,
    private val sessionInfo: MessageSessionEntity,
) : PermissionHelper.PermissionCallback2 {
    override fun onAllGranted() {
        // Without a context nothing is started, so the grant is dropped silently.
        val context = fragment.safeContext ?: return
        // A userID that is null or not numeric, such as "abc", gives a null targetUserId; a
        // missing name becomes an empty string.
        val config = CallConfig(
            callType = CallType.SINGLE_VOICE,
            sessionId = fragment.viewModel.roomSessionId,
            targetUserId = sessionInfo.userID?.toLongOrNull(),
            targetName = sessionInfo.showName.orEmpty(),
            targetAvatar = sessionInfo.faceURL,
        )
        // The service is started first, then the activity; both get the same config instance.
        CallForegroundService.startOutgoingCall(context, config)
        CallActivity.startOutgoingCall(context, config)
    }
}
