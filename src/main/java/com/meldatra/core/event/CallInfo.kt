package com.meldatra.core.event

/**
 * 来电信息
 *
 * @property callId 通话ID
 * @property callType 通话类型
 * @property callerId 呼叫者用户ID
 * @property callerName 呼叫者昵称
 * @property callerAvatar 呼叫者头像
 * @property groupId 群组ID（群组通话时有值）
 * @property groupName 群组名称（群组通话时有值）
 * @property sessionId 会话ID
 * @property token Token
 * @property expireTime Token过期时间戳
 * @property timestamp 来电时间戳
 */
data class CallInfo(
    val callId: String,
    val callType: CallType,
    val callerId: Long,
    val callerName: String?,
    val callerAvatar: String?,
    val groupId: Long? = null,
    val groupName: String? = null,
    val sessionId: Long = 0L,
    val token: String = "",
    val expireTime: Long = 0L,
    val timestamp: Long = System.currentTimeMillis()
)
