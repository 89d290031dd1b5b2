/*
 * Maps a two-state join type to SDK verification codes: public gives 2 (no verification) and any
 * other join type gives 1. In reverse, only 2 gives public, so 0, 1 or null give private.
 */
package com.meldatra.core.entity.kotlin

/**
 * Group join and invitation verification
 * 群聊进群方式和邀请人验证,群聊邀请人验证 0申请验证 1全部验证 2不验证
 */
enum class GroupVerification(val sdkValue: Int) {
    /** 申请需要验证 */
    APPLY_NEED_VERIFICATION(0),
    /** 所有人需要验证 */
    ALL_NEED_VERIFICATION(1),
    /** 不需要验证 */
    DIRECTLY(2);

    companion object {
        const val JOIN_TYPE_PUBLIC = 0
        const val JOIN_TYPE_PRIVATE = 1

        fun fromJoinType(joinType: Int): Int =
            if (joinType == JOIN_TYPE_PUBLIC) DIRECTLY.sdkValue else ALL_NEED_VERIFICATION.sdkValue

        fun toJoinType(needVerification: Int?): Int =
            if (needVerification == DIRECTLY.sdkValue) JOIN_TYPE_PUBLIC else JOIN_TYPE_PRIVATE
    }
}
