/*
 * Predicate that matches forward results against one fixed result.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ForwardTargetResult

/**
 * 判斷轉發目標是否相同
 * 比較來源訊息 ID、目標 ID 與會話類型
 */
internal class ForwardSameTargetPredicate(private val result: ForwardTargetResult) : 
    (ForwardTargetResult) -> Boolean {
    
    override fun invoke(target: ForwardTargetResult): Boolean {
        return isSameTarget(target)
    }

    /**
     * Two results match only when source client message ID, target ID and target conversation type
     * are all equal; other fields are ignored.
     */
    fun isSameTarget(target: ForwardTargetResult): Boolean {
        return target.sourceClientMsgID ==
            result.sourceClientMsgID &&
            target.targetID == result.targetID &&
            target.targetConversationType == result.targetConversationType
    }
}
