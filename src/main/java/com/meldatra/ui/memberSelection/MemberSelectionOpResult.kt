/*
 * Reports the outcome of a member-selection button. Success carries plain text or a string
 * resource plus an optional invite summary. Error carries a message, an error code defaulting to
 * -1, an error source defaulting to UNKNOWN, and an optional localized resource.
 */
package com.meldatra.ui.memberSelection

import androidx.annotation.StringRes
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.groupDetail.invite.GroupInviteSummary

/**
 * 成员选择页按钮操作结果。
 */
sealed class MemberSelectionOpResult {
    data class Success(
        val message: String = "",
        @StringRes val messageRes: Int = 0,
        /** 邀请汇总 */
        val inviteSummary: GroupInviteSummary? = null
    ) : MemberSelectionOpResult()
    data class Error(val message: String, val errCode: Int = -1, val source: ErrSource = ErrSource.UNKNOWN, @StringRes val i18nKey: Int? = null) : MemberSelectionOpResult()
}
