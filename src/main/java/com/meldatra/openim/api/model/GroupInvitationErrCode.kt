package com.meldatra.openim.api.model

/**
 * 邀请链路错误码.
 */
object GroupInvitationErrCode {
    /** 邀请不存在. */
    const val NOT_FOUND = 20731

    /** 邀请已被处理. */
    const val ALREADY_HANDLED = 20732

    /** 邀请已过期. */
    const val EXPIRED = 20733

    /** 群已被解散. */
    const val GROUP_DISMISSED = 20734

    /** 非群成员. */
    const val NOT_MEMBER = 20735

    /** 同步管理员失败. */
    const val ADMIN_SYNC_FAILED = 20736

    /** 邀请人外发邀请超出上限. */
    const val INVITER_QUOTA_EXCEEDED = 20737
}
