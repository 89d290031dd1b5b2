package com.meldatra.core.event

/**
 * 登出原因
 */
enum class LogoutReason {
    /** 用户主动登出 */
    USER_LOGOUT,

    /** Token 过期 */
    TOKEN_EXPIRED,

    /** 账号被冻结 */
    ACCOUNT_FROZEN,

    /** 被踢下线 */
    KICKED_OUT,

    /** 服务端断开连接 */
    SERVER_DISCONNECT,

    /** 未知原因 */
    UNKNOWN
}
