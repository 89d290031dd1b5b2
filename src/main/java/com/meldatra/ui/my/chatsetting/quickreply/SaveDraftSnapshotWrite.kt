package com.meldatra.ui.my.chatsetting.quickreply

import com.meldatra.core.repository.contract.QuickReplySnapshot

/**
 * Runs once a draft has been written. An edited item that changed category is
 * moved to the end of its new category first; if the screen became unavailable
 * meanwhile, the draft is kept.
 */
internal suspend fun QuickReplyManageViewModel.saveDraftOnSnapshot(snapshot: QuickReplySnapshot, draft: QuickReplyEditDraft) {
        val original = draft.original
        // New drafts and edits that keep their category skip the move.
        if (original != null && draft.categoryId != original.categoryId) {
            moveToEndOfCategory(snapshot, original.id)
            // If the move left the screen unavailable, keep the draft and send no event.
            if (_state.value.unavailable) return
        }
        _draft.value = null
        _events.send(QuickReplyResult2.DraftSaved)
    }
