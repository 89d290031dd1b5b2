/*
 * One-shot layout listener that scrolls to the bottom after the next layout pass, but only if its
 * request and anchor revision are still current.
 */
package com.meldatra.ui.chat.room.controller

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

internal class ScrollRestoreListener(
    private val view: RecyclerView,
    private val controller: MessageListController,
    private val requestId: Long,
    private val requestSeq: Long,
    private val anchorRevision: Long,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first so it fires once; the controller's slot is cleared only if it still refers
        // to this instance.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        if (controller.pendingLayoutListener === this) {
            controller.pendingLayoutListener = null
        }
        if (
            controller.isCurrentRequest(requestId, requestSeq) &&
            anchorRevision == controller.revision
        ) {
            controller.scrollToBottom()
        }
    }
}
