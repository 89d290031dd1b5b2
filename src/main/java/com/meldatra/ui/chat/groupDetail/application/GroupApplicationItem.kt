/*
 * Models each row of the group application list as either a section header or one application, so
 * a single adapter list can mix both kinds.
 */
package com.meldatra.ui.chat.groupDetail.application

import com.meldatra.core.entity.kotlin.GroupApplication

sealed class GroupApplicationItem {

    data class HeaderItem(
        val title: GroupApplicationHeaderType
    ) : GroupApplicationItem() {
        override fun toString(): String = "Header(title=$title)"
    }

    data class ApplicationItem(
        val application: GroupApplication
    ) : GroupApplicationItem() {
        override fun toString(): String = "Item(application=$application)"
    }
}
