/*
 * Maps a share target to its id as a string and can be called as a lambda.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

// ターゲットの ID を文字列に変換する。
internal class DirectUserIdMapper : (ShareTarget) -> String {
    override fun invoke(target: ShareTarget): String {
        return toIdString(target)
    }

    fun toIdString(target: ShareTarget): String {
        // Does not check which kind of target it is given.
        return target.id.toString()
    }
}
