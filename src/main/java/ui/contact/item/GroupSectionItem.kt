/*
 * Contact list row holding a list of groups and a total count, typed TYPE_GROUP_SECTION.
 */
package ui.contact.item

data class GroupSectionItem(
    val groups: List<GroupEntityExtend>,
    val totalCount: Int,
) : ListItem(TYPE_GROUP_SECTION)
