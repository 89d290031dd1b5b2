/*
 * Singleton () -> Unit whose invoke does nothing when called.
 */
package com.meldatra.ui.my.chatsetting.broadcast

private data object SendConfirmDialogCallback : () -> Unit {
    override fun invoke() {
    }
}
