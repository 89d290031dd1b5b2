/*
 * Watches touches on the message list without consuming them: each press-down calls the supplied
 * callback and reports the tap height, and every event's y position is tracked.
 */
package com.meldatra.ui.chat.room.controller

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

internal class RecyclerTouchListener(
    private val clock: () -> Unit,
    private val controller: MessageListController,
) : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            Timber.d("RecyclerView 被點擊，關閉鍵盤")
            clock()
            controller.handleTap(e.y)
        }
        controller.trackTouchY(e.y)
        // False passes every gesture on to the RecyclerView.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
