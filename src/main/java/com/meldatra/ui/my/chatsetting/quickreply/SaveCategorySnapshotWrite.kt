package com.meldatra.ui.my.chatsetting.quickreply

import com.meldatra.core.repository.contract.QuickReplySnapshot

/**
 * Runs once a category save has been written and reports it.
 */
internal suspend fun QuickReplyManageViewModel.saveCategoryOnSnapshot(snapshot: QuickReplySnapshot) { _events.send(QuickReplyResult2.CategorySaved) }
