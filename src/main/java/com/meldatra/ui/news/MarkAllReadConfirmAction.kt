/*
 * Shows a confirmation dialog whose sure action is a MarkAllReadAction, so marking all chats read
 * is routed through that dialog.
 */
package com.meldatra.ui.news

import com.meldatra.sdk.StringResources
import com.meldatra.ui.utils.DialogUtils

class MarkAllReadConfirmAction(
    private val fragment: NewsFragment
) : () -> Unit {
    override fun invoke() {
        DialogUtils.showConfirmDialog(
            fragment.requireContext(),
            fragment.getString(StringResources.confirm_mark_all_as_read),
            sureAction = MarkAllReadAction(fragment)
        )
    }
}
