package com.meldatra.ui.my.chatsetting.quickreply

internal class SaveDraftCoroutine(
    private val draft: QuickReplyEditDraft,
    private val viewModel: QuickReplyManageViewModel,
) {
    suspend operator fun invoke() {
        // Nothing to save: close the editor right away.
        if (!draft.isNew && !draft.isModified) {
            viewModel.endWrite()
            viewModel._draft.value = null
            viewModel._events.send(QuickReplyResult2.DraftSaved)
            return
        }
        // A null from uploadIfNeeded stops the save here, so no Saved event is sent and the draft
        // stays set.
        val uploadedDraft = viewModel.uploadIfNeeded(draft) ?: return
        // The save is sent against the revision the draft was based on.
        val baseRevision = uploadedDraft.baseRevision
        viewModel.handleWrite(viewModel.repository.saveItem(baseRevision, viewModel.toRequest(uploadedDraft))) {
            viewModel.applySnapshot(it, QuickReplyResult2.DraftSaved)
        }
    }
}
