/*
 * Reports whether the fragment is attached and still has a view.
 */
package com.meldatra.ui.chat.room

private fun isQuickReplyAttachmentReady(chatFragment: BaseChatFragment): Boolean {
    return chatFragment.isAdded && chatFragment.view != null
}
