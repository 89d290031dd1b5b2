package com.meldatra.ui.chat.room

/**
 * Predicate for `sweepLedgerRows`: true when the message id is locally deleted.
 */
internal class SweepLedgerRowsPredicate(
    private val viewModel: BaseChatViewModel,
) : (String) -> Boolean {
    /**
     * Checked on each call, so the result follows deletions made after this predicate was built.
     */
    override fun invoke(aiClientMsgId: String): Boolean =
        viewModel.isDeletedMessage(aiClientMsgId)
}
