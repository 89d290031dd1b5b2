package com.meldatra.ui.news

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import localserver.ImServer
import localserver.oneConversation
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat list's swipe menu, from the app's start: a row dragged open by the finger, its Pin and Mute buttons tapped. */
@RunWith(RobolectricTestRunner::class)
class ChatListSwipeMenuTest {

    @Test
    fun aChatIsPinnedAndMutedFromItsSwipeMenu() = AuthApp().use { app ->
        val me = Jobs.account("Mia")
        val bob = Jobs.account("Bob").id
        Jobs.friends(me.id, bob)
        Jobs.text(bob, "hello Mia", to = me.id)
        app.signInAs(me.phone)
        val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
        app.await { list.row("Bob") != null }
        /** Drags Bob's row across the list from [fromX] to [toX]; the row, its menu open. */
        fun drag(fromX: Float, toX: Float): View {
            val row = list.row("Bob")!!
            val y = row.top + row.height / 2f
            val down = SystemClock.uptimeMillis()
            fun send(action: Int, x: Float, step: Int) = MotionEvent.obtain(down, down + step * 16L, action, x, y, 0).also { list.dispatchTouchEvent(it); it.recycle() }
            send(MotionEvent.ACTION_DOWN, fromX, 0)
            for (step in 1..10) send(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, step)
            send(MotionEvent.ACTION_UP, toX, 11)
            return row
        }
        app.tap(drag(50f, list.width - 50f).findViewById(ResourceIds.btn_pin)!!)
        app.await { ImServer.oneConversation(me.id, bob, 1).isPinned }
        app.tap(drag(list.width - 50f, 50f).findViewById(ResourceIds.btn_mute)!!)
        app.await { ImServer.oneConversation(me.id, bob, 1).recvMsgOpt != 0 }
    }
}
