/*
 * Predicate, usable as a filter lambda, that keeps only tag targets whatever their group flag.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

// タグのターゲットだけを通す。
internal class TagFilter : (ShareTarget) -> Boolean {
    override fun invoke(target: ShareTarget): Boolean {
        return isTag(target)
    }

    fun isTag(target: ShareTarget): Boolean {
        return target.isTag
    }
}
