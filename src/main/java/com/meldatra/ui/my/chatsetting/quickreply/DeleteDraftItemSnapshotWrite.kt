/*
 * Sets the draft to null first, then sends ItemDeleted through _events.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import com.meldatra.core.repository.contract.QuickReplySnapshot

internal suspend fun QuickReplyManageViewModel.deleteDraftItemOnSnapshot(snapshot: QuickReplySnapshot) { _draft.value = null; _events.send(QuickReplyResult2.ItemDeleted)
}
