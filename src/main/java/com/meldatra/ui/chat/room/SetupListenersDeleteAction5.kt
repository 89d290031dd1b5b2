/*
 * When invoked, deletes the selected messages with the flag false. If the view model returns
 * false, it shows an alert with the failure title and text, which is cancelable but not closed by
 * an outside touch.
 */
package com.meldatra.ui.chat.room

import com.meldatra.sdk.StringResources
import com.meldatra.ui.utils.DialogUtils

private class SetupListenersDeleteAction5(
    private val fragment: BaseChatFragment
) : () -> Unit {
    override fun invoke(): Unit {
        val ok = fragment.viewModel.deleteSelectedMessages(false)
        // The delete runs first in every case. Without a context, no alert appears even on
        // failure.
        fragment.context?.let { ctx ->
            if (!ok) {
                DialogUtils.showAlertDialog(
                    context = ctx,
                    title = ctx.getString(StringResources.delete_failed),
                    message = ctx.getString(StringResources.delete_failed_content),
                    cancelable = true,
                    canceledOnTouchOutside = false
                )
            }
        }
    }
}
