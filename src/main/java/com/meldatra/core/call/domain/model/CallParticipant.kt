/*
 * Holds an immutable snapshot of one call member's identity, audio state, connection quality and
 * invitation state, so updates need copy. joinedAt defaults to the clock at construction, and copy
 * keeps that value unless it is set again.
 */
package com.meldatra.core.call.domain.model

/**
 * 通話參與者資訊
 */
data class CallParticipant(
    /** 用戶 ID */
    val userId: Long,
    /** 用戶名稱 */
    val userName: String,
    /** 用戶頭像 URL */
    val userAvatar: String? = null,
    /** 是否靜音 */
    val isMuted: Boolean = false,
    /** 是否正在說話 */
    val isSpeaking: Boolean = false,
    /** 是否為本地用戶 */
    val isLocalUser: Boolean = false,
    /** 連線品質 */
    val connectionQuality: NetworkQuality = NetworkQuality.UNKNOWN,
    /** 加入時間戳 */
    val joinedAt: Long = System.currentTimeMillis(),
    val volume: Int = 0, // 音量大小
    val participantStatus: ParticipantStatus = ParticipantStatus.CONNECTED,  // 參與者狀態
    val invitedAt: Long = 0,         // 被邀請時間戳
    val role: Int = 0                // 角色
) {
    /**
     * 獲取顯示名稱
     */
    fun getDisplayName(): String {
        // Only the local user gets the suffix, so a userName of Alex is shown as "Alex (我)" and
        // other names pass through unchanged.
        return if (isLocalUser) "$userName (我)" else userName
    }

    /**
     * 是否為"我"
     */
    fun isMe(): Boolean = isLocalUser
}
