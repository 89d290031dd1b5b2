package chat.support

/** A quick-reply list tab: all items, the items of one category, or the items in no category. */
sealed class QuickReplyTab {
    data object QuickReplyTabAll : QuickReplyTab()

    data class QuickReplyTabCategory(val id: String) : QuickReplyTab()

    data object QuickReplyTabUncategorized : QuickReplyTab()
}
