package com.meldatra.ui.jobs

import android.net.ConnectivityManager
import android.graphics.Rect
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldatra.app.R
import com.meldatra.core.core.VChatCore
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.chat.room.BaseChatFragment
import chatlist.ChatListItem
import com.meldatra.sdk.databinding.DialogMessageOptionsBinding
import com.meldatra.ui.chat.room.dialog.MessageOption
import com.meldatra.ui.chat.room.dialog.MessageOptionAdapter
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.viewholder.base.BaseMessageViewHolder
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
import com.meldatra.ui.news.NewsFragment
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.user.BaseOtherUserInfoFragment
import com.meldatra.sdk.ResourceIds
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.TextElem
import localserver.BusinessAccounts
import localserver.ImServer
import localserver.addFriend
import localserver.handleFriendRequest
import localserver.send
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.RuntimeEnvironment

/** What the job tests share: accounts on the stand-ins, made friends; the app signed in through its sign-in screen. */
object Jobs {
    const val PASSWORD = "s3cret!"

    /** An account (a plain member) with [nickname]: its phone, IM user id and business-server token. */
    fun account(nickname: String): Account = runBlocking {
        val phone = AuthApp.account(PASSWORD, nickname)
        val login = bridge.call("POST", "account/login", mapOf("areaCode" to "+86", "phoneNumber" to phone, "password" to PASSWORD), JsonObject::class.java)
        Account(phone, login["userID"].asString, login["chatToken"].asString)
    }

    data class Account(val phone: String, val id: String, val chatToken: String)

    /** Makes the stand-in's account [userID] a paid Business account (only tests may; the app's accounts are members). */
    fun business(userID: String) {
        BusinessAccounts.users.getValue(userID).business = true
    }

    /** The app's business bridge, acting for [account] (the token it sends), as the app signed in as them would. */
    fun bridgeAs(account: Account): ChatPortalBridge = bridge.also { prefs.openImChatToken = account.chatToken }

    private val prefs by lazy { PreferencesManager(RuntimeEnvironment.getApplication()) }
    private val bridge by lazy { ChatPortalBridge(prefs, Gson()) }

    /** [a] and [b] become friends on the IM stand-in (a asks, b accepts). */
    fun friends(a: String, b: String) {
        ImServer.addFriend(a, b, "hi", null)
        ImServer.handleFriendRequest(b, a, true, null)
    }

    /** A text message from [from] to user [to] (or to group [group]) through the IM stand-in. */
    fun text(from: String, content: String, to: String? = null, group: String? = null): Message =
        ImServer.send(from, Message().apply {
            clientMsgID = "m" + System.nanoTime(); createTime = System.currentTimeMillis(); contentType = 101; sendID = from
            textElem = TextElem().apply { this.content = content }
        }, to, group)
}

/** Like [AuthApp.idle], but the main looper's clock moves on meanwhile (the screens' debounce delays pass). */
fun AuthApp.await(done: () -> Boolean) = idle {
    ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
    done()
}

/** Opens a bottom tab of the main shell. */
fun AuthApp.tab(id: Int) {
    controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = id
}

/** Signs in through the sign-in screen (the entry code it offers, phone, password) and waits for the main shell and the IM login. */
fun AuthApp.signInAs(phone: String) {
    val b = screen<LoginFragment>().bindings!!
    type(b.etPhone, phone)
    type(b.pivPwd, Jobs.PASSWORD)
    tap(b.lbvLogin)
    awaitMainShell()
    idle { VChatCore.openIMClientManager.isLoggedIn }
}

/** The room of the conversation titled [title], opened from the conversation list. */
fun AuthApp.openChat(title: String): BaseChatFragment {
    val list = screen<NewsFragment>().mBinding.rvNewsFragmentList
    await { list.row(title) != null }
    tap(list.row(title)!!)
    return screen<BaseChatFragment>().also { room -> await { room.bindings?.etMessage?.isEnabled == true } }
}

/** Opens [title], whose jump button offers [count] unread messages, and taps it: "new 01" comes on screen (its row meeting [shown]) and the button goes. */
fun AuthApp.jumpToFirstUnread(title: String, count: Int, shown: (View) -> Boolean = { true }) {
    val room = openChat(title)
    val jump = room.bindings!!.fabUnread
    await { jump.isShown && jump.text.toString() == "$count" }
    tap(jump)
    val list = room.bindings!!.recyclerViewMessages
    await { !jump.isShown && list.row("new 01")?.let { it.getGlobalVisibleRect(Rect()) && shown(it) } == true }
}

/** The shown row of a list that carries [text], if any. */
// the layout manager's rows: a row the list animates away (replaced by a refresh) is no longer among them
fun RecyclerView.row(text: String): View? = (0 until layoutManager!!.childCount).map { layoutManager!!.getChildAt(it)!! }.firstOrNull { child ->
    ArrayList<View>().also { child.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
}

/** A finger's drag across [row] of [list] from [fromX] to [toX], as a user opens the row's swipe menu; the row. */
fun drag(list: View, row: View, fromX: Float, toX: Float): View {
    val t = SystemClock.uptimeMillis()
    val y = row.top + row.height / 2f
    for (step in 0..10) {
        val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16L, action, fromX + (toX - fromX) * step / 10, y, 0))
    }
    return row
}

/** The profile of [name], opened from the Contacts tab's list. */
fun AuthApp.openProfile(name: String): BaseOtherUserInfoFragment {
    tab(ResourceIds.contactsFragment)
    val contacts = screen<ContactsFragment>().bindings!!.recyclerView
    await { contacts.row(name) != null }
    tap(contacts.row(name)!!)
    return screen<BaseOtherUserInfoFragment>()
}

/** From a chat opened on a profile: Back to the profile, back to Contacts, then the Chats tab. */
fun AuthApp.backToChatsThroughTheProfile(room: BaseChatFragment): NewsFragment {
    tap(room.bindings!!.layoutBack)
    screen<BaseOtherUserInfoFragment>()
    controller.get().onBackPressedDispatcher.onBackPressed()
    screen<ContactsFragment>()
    tab(ResourceIds.newsFragment)
    return screen<NewsFragment>()
}

/** The shown row of the message that reads [text]. */
fun AuthApp.rowOf(room: BaseChatFragment, text: String): BaseMessageViewHolder {
    fun index() = room.chatAdapter.currentList.indexOfFirst { (it as? ChatListItem.MessageItem)?.message?.displayContent == text }
    await { index() >= 0 }
    room.bindings!!.recyclerViewMessages.scrollToPosition(index())
    await { room.bindings!!.recyclerViewMessages.findViewHolderForAdapterPosition(index()) != null }
    return room.bindings!!.recyclerViewMessages.findViewHolderForAdapterPosition(index()) as BaseMessageViewHolder
}

/** The content (bubble) of the message that reads [text]. */
fun AuthApp.contentOf(room: BaseChatFragment, text: String): View {
    val holder = rowOf(room, text)
    return (holder as? BaseSentMessageViewHolder)?.getContentView() ?: (holder as BaseReceivedMessageViewHolder).getContentView()!!
}

/** Long-presses the message's content, as a user can only when it is on screen with a size. */
fun AuthApp.longPress(room: BaseChatFragment, text: String) {
    val content = contentOf(room, text)
    idle { content.width > 0 && content.height > 0 && content.getGlobalVisibleRect(Rect()) }
    content.performLongClick()
}

/** Picks [option] in the long-pressed message's options. */
fun AuthApp.pick(room: BaseChatFragment, option: MessageOption) {
    await { room.childFragmentManager.findFragmentByTag("MessageOptions")?.view != null }
    val options = room.childFragmentManager.findFragmentByTag("MessageOptions") as MessageOptionsDialogFragment
    val list = DialogMessageOptionsBinding.bind(options.requireView()).recyclerViewOptions
    val at = (list.adapter as MessageOptionAdapter).options.indexOf(option)
    await { list.findViewHolderForAdapterPosition(at) != null }
    tap(list.findViewHolderForAdapterPosition(at)!!.itemView)
}

/** The device's network: a connected Wi-Fi with validated internet, as a phone has, or ([on] false) none. */
fun network(on: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    shadowOf(cm).setDefaultNetworkActive(on)
    if (on) shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
}
