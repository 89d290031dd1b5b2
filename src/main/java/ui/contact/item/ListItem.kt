/*
 * Sealed base of the contact list rows; each subclass passes its fixed view-type constant.
 */
package ui.contact.item

sealed class ListItem(val type: Int) {

    companion object {
        const val TYPE_GROUP_SECTION = 0

        const val TYPE_CONTACT_HEADER = 1

        const val TYPE_FRIEND = 2
    }
}
