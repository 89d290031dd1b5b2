/*
 * Predicate that is true only when the given list is non-empty and every target in it is selected;
 * an empty list yields false.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 檢查最近聊天是否全選
 */
internal class IsAllRecentChatsSelected() : (List<ShareTarget>) -> Boolean {

    override fun invoke(list: List<ShareTarget>): Boolean { 
        return isAllRecentChatsSelected(list)
    }

    fun isAllRecentChatsSelected(list: List<ShareTarget>): Boolean =
        list.isNotEmpty() && list.all { it.selected }

    companion object {
        val instance = IsAllRecentChatsSelected()
    }
}
