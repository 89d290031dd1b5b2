/*
 * Predicate that is true only when the given list is non-empty and every target in it is selected;
 * the companion instance can be reused.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 檢查聯絡人是否全選
 */
internal class IsAllContactsSelected() : (List<ShareTarget>) -> Boolean {

    override fun invoke(list: List<ShareTarget>): Boolean { 
        return isAllContactsSelected(list)
    }

    fun isAllContactsSelected(list: List<ShareTarget>): Boolean =
        list.isNotEmpty() && list.all { it.selected }

    companion object {
        val instance = IsAllContactsSelected()
    }
}
