/*
 * Predicate, usable as a filter lambda, that keeps only individual-user share targets.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

// グループでもタグでもない個人宛てのターゲットだけを通す。
internal class DirectUserFilter : (ShareTarget) -> Boolean {
    override fun invoke(target: ShareTarget): Boolean {
        return isDirectUser(target)
    }

    fun isDirectUser(target: ShareTarget): Boolean {
        // A target passes only when both flags are false.
        return !target.isGroup && !target.isTag
    }
}
