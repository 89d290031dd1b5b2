/*
 * Predicate that is true only when the given list is non-empty and every target is selected, so an
 * empty list gives false.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 檢查群聊是否全選
 */
internal class IsAllGroupsSelected() : (List<ShareTarget>) -> Boolean {

    override fun invoke(list: List<ShareTarget>): Boolean { 
        return isAllGroupsSelected(list)
    }

    fun isAllGroupsSelected(list: List<ShareTarget>): Boolean =
        list.isNotEmpty() && list.all { it.selected }

    companion object {
        val instance = IsAllGroupsSelected()
    }
}
