package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

// グループの ID を文字列に変換する。
internal class GroupIdMapper : (ShareTarget) -> String {
    override fun invoke(target: ShareTarget): String {
        return toIdString(target)
    }

    fun toIdString(target: ShareTarget): String {
        // Uses the id's toString; the group flag is not checked.
        return target.id.toString()
    }
}
