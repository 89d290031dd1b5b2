package com.meldatra.core.event

/**
 * 通话类型
 */
enum class CallType {
    /** 语音通话（单聊） */
    VOICE,
    /** 视频通话（单聊） */
    VIDEO,
    /** 群组语音通话 */
    GROUP_VOICE,
    /** 群组视频通话 */
    GROUP_VIDEO
}
