package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

// タグではないグループのターゲットだけを通す。
internal class GroupOnlyFilter : (ShareTarget) -> Boolean {
    override fun invoke(target: ShareTarget): Boolean {
        return isGroupOnly(target)
    }

    fun isGroupOnly(target: ShareTarget): Boolean {
        // Targets carrying both the group and tag flags are excluded.
        return target.isGroup && !target.isTag
    }
}
