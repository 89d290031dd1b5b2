/*
 * Call size limits: 16 invitees plus the initiator gives 17 participants.
 */
package com.meldatra.core.call.domain.model

object CallConstants {
    /** 語音通話可邀請人數上限 */
    const val VOICE_CALL_INVITE_LIMIT = 16

    /** 群組語音最大參與人數（含發起者） */
    const val GROUP_CALL_MAX_PARTICIPANTS = 17
}
