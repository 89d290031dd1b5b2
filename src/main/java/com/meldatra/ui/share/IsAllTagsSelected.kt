/*
 * Predicate that is true only when the given list is non-empty and all its targets are selected;
 * one shared instance exists.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 檢查標籤是否全選
 */
internal class IsAllTagsSelected() : (List<ShareTarget>) -> Boolean {

    override fun invoke(list: List<ShareTarget>): Boolean { 
        return isAllTagsSelected(list)
    }

    fun isAllTagsSelected(list: List<ShareTarget>): Boolean =
        list.isNotEmpty() && list.all { it.selected }

    companion object {
        val instance = IsAllTagsSelected()
    }
}
