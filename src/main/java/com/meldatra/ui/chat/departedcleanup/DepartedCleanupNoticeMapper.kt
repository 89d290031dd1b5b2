/*
 * Turns each cleanup feedback value into a string resource and snack type, with no state of its
 * own. DepartedCleanupToastSink calls it once per result and shows the returned pair as a toast.
 */
package com.meldatra.ui.chat.departedcleanup

import com.meldatra.core.departedcleanup.DepartedCleanupFeedback
import com.meldatra.core.utils.SnackType
import com.meldatra.sdk.StringResources

/**
 * [DepartedCleanupFeedback] → 用户可见提示 映射.
 *
 * `when(feedback)` 不写 `else`, [DepartedCleanupFeedback] 成员增删时由编译器
 * 提示所有使用处.
 */
object DepartedCleanupNoticeMapper {

    /** 用户可见提示 (文本资源 + 提示类型). */
    data class Notice(val textRes: Int, val type: SnackType)

    /**
     * Only DELETED yields SUCCESS. REJECTED and REJOINED yield ERROR, and UNCONFIRMED yields
     * WARNING, so any new outcome must pick its type here.
     */
    fun toNotice(feedback: DepartedCleanupFeedback): Notice = when (feedback) {
        // 已清出成员列表 → 成功提示.
        DepartedCleanupFeedback.DELETED -> Notice(
            StringResources.departed_cleanup_deleted,
            SnackType.SUCCESS,
        )
        // 被拒绝 → 错误提示.
        DepartedCleanupFeedback.REJECTED -> Notice(
            StringResources.error_departed_cleanup_rejected,
            SnackType.ERROR,
        )
        // 用户已重新加入 → 错误提示.
        DepartedCleanupFeedback.REJOINED -> Notice(
            StringResources.error_departed_cleanup_rejoined,
            SnackType.ERROR,
        )
        // 结果未确认 → 复用 kick_purge_result_unknown 的警告提示.
        DepartedCleanupFeedback.UNCONFIRMED -> Notice(
            StringResources.kick_purge_result_unknown,
            SnackType.WARNING,
        )
    }
}
