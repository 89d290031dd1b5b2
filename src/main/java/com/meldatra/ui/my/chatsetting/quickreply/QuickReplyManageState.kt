/*
 * Holds the quick-reply management screen state: load flags, the loaded snapshot (null until
 * loaded), the selected tab, and busy and unavailable flags. It starts loading on the All tab.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import chat.support.QuickReplyTab

import com.meldatra.core.repository.contract.QuickReplySnapshot

data class QuickReplyManageState(
    val loading: Boolean = true,
    val loadFailed: Boolean = false,
    val snapshot: QuickReplySnapshot? = null,
    val tab: QuickReplyTab = QuickReplyTab.QuickReplyTabAll,
    val busy: Boolean = false,
    val unavailable: Boolean = false,
)
