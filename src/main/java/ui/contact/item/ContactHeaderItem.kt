/*
 * Contact list row above the friends: their total count and the label of the current sort order
 * (a string resource id), typed TYPE_CONTACT_HEADER.
 */
package ui.contact.item

data class ContactHeaderItem(
    val totalCount: Int,
    val sortOptionName: Int,
) : ListItem(TYPE_CONTACT_HEADER)
