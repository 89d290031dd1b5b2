package com.meldatra.openim.api.model

/**
 * 群邀请状态码。
 * 业务方应通过这里的常量判断，**禁止硬编码数字**。
 */
object GroupInvitationStatus {
    /** 待邀请 (invitee 未响应). */
    const val PENDING = 1

    /** invitee 同意但 admin 未处理. */
    const val ACCEPTED_AWAITING_ADMIN = 7

    /** 终态: 已同意. */
    const val ACCEPTED = 2

    /** 终态: 拒绝. */
    const val REJECTED = 3

    /** 终态: 邀请人撤销. */
    const val REVOKED = 4

    /** 终态: 已过期. */
    const val EXPIRED = 5

    /** 终态: 群已解散. */
    const val GROUP_DISMISSED = 6

    /** 终态: 管理员拒绝. */
    const val ADMIN_REJECTED = 8
}
