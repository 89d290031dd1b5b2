/*
 * Forwards each invocation to the wrapped action and adds no behaviour of its own.
 */
package com.meldatra.ui.my.chatsetting.broadcast

internal class ShowSendConfirmDialogAction(private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        action()
    }
}
