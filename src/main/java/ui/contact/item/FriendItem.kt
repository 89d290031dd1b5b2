/*
 * Contact list row for one friend, typed TYPE_FRIEND. Its online state is null unless one is
 * supplied.
 */
package ui.contact.item

import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.repository.contract.FriendOnlineState

data class FriendItem(
    val friend: FriendEntity,
    val onlineState: FriendOnlineState? = null
) : ListItem(TYPE_FRIEND)
