/*
 * Carries the outcome of an operation. Success holds an optional message, resource id or invite
 * summary, and Error holds a message with optional code, source and key.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.groupDetail.invite.GroupInviteSummary

/** 操作结果：成功或错误 */
sealed class ItemResult {
    data class Success(
        val message: String = "",
        val messageRes: Int = 0,
        val inviteSummary: GroupInviteSummary? = null
    ) : ItemResult()

    data class Error(
        val message: String,
        val errCode: Int = -1,
        val source: ErrSource = ErrSource.UNKNOWN,
        val i18nKey: Int? = null
    ) : ItemResult()
}
