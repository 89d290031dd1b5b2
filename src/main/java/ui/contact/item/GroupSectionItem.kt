/*
 * Contact list row holding a list of groups and a total count, typed TYPE_GROUP_SECTION.
 */
package ui.contact.item

import com.meldatra.core.entity.kotlin.Group

data class GroupSectionItem(
    val groups: List<Group>,
    val totalCount: Int,
) : ListItem(TYPE_GROUP_SECTION)
