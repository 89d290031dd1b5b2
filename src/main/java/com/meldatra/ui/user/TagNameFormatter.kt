/*
 * Maps a tag to its tagName so tag lists can be joined for display.
 */
package com.meldatra.ui.user

import com.meldatra.openim.api.model.ChatServerFriendDetailTag

internal object TagNameFormatter {
    fun formatTagName(it: ChatServerFriendDetailTag): CharSequence = it.tagName
}
