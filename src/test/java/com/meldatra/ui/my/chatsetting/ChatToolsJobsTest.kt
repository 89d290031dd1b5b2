/*
 * Exercises a Business account's chat tools end to end through AuthApp: sending a broadcast to two
 * friends, keeping the recipient sheet across activity recreation, saving a quick reply into a
 * chosen category, and picking a quick reply inside a chat room. The chatSettings helper creates
 * and signs in the account, stores it in me and returns the settings screen's binding. Tests that
 * read me must therefore call chatSettings first. The other helpers tap a dialog's confirm button
 * or a title bar's back or right area. Results are checked against ImServer history or the
 * screen's view model state as well as the views.
 */
package com.meldatra.ui.my.chatsetting

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.databinding.FragmentSettingChatBinding
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.chat.room.BaseChatFragmentArgs
import com.meldatra.ui.common.widget.CommonTitleBar
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.MyFragment
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastAssistantFragment
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastMessageFragment
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastTarget
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastTargetType
import com.meldatra.ui.my.chatsetting.broadcast.RecipientListBottomSheet
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyCategoriesFragment
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyCategoryNameFragment
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyCategoryPickerFragment
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyEditFragment
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyManageFragment
import com.meldatra.ui.share.UnifiedShareFragment
import com.google.gson.JsonObject
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import localserver.history
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Chat tools in "My" → chat settings (a Business account's tools): broadcast to several friends, and quick replies. */
@RunWith(RobolectricTestRunner::class)
class ChatToolsJobsTest {

    /**
     * This is assigned only in chatSettings, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var me: Jobs.Account

    /** Signs a new account in (made Business by the test), then My → Chat settings. */
    private fun AuthApp.chatSettings(vararg friends: String): FragmentSettingChatBinding {
        // Each call creates a new account named Tess, so every test starts with no broadcasts or
        // quick replies.
        me = Jobs.account("Tess").also { Jobs.business(it.id) }
        friends.forEach { Jobs.friends(me.id, it) }
        signInAs(me.phone)
        tab(ResourceIds.myFragment)
        tap(screen<MyFragment>().bindings!!.tvChatSettings)
        return screen<SettingChatFragment>().bindings!!
    }

    private fun AuthApp.confirmDialog() {
        // The wait lasts until a dialog is actually showing, because getLatestDialog can be null
        // or an earlier dialog before that.
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.tvConfirm)!!)
    }

    /**
     * These tap the title bar's back area and right-hand container, looked up inside the given
     * bar.
     */
    private fun AuthApp.back(bar: CommonTitleBar) = tap(bar.findViewById(ResourceIds.cl_back)!!)
    private fun AuthApp.right(bar: CommonTitleBar) = tap(bar.findViewById(ResourceIds.fl_title_right_container)!!)

    @Test
    fun broadcastReachesTwoFriendsAndReturnsToTheAssistant() = AuthApp().use { app ->
        val ann = Jobs.account("Ann").id
        val bob = Jobs.account("Bob").id
        val settings = app.chatSettings(ann, bob)
        // The broadcast entry is tapped only once it is visible, since tapping a hidden view would
        // not reach it.
        app.idle { settings.cfbBroadcastAssistant.isVisible }
        app.tap(settings.cfbBroadcastAssistant)
        val assistant = app.screen<BroadcastAssistantFragment>()
        app.tap(assistant.bindings!!.btnCreate)

        val share = app.screen<UnifiedShareFragment>().bindings!!
        // Tab 1 holds the rvContacts list, where the friends are picked by name.
        app.tap(share.tabLayout.getTabAt(1)!!.view)
        for ((i, name) in listOf("Ann", "Bob").withIndex()) {
            app.await { share.rvContacts.row(name) != null }
            app.tap(share.rvContacts.row(name)!!)
            // as a user, waits for the pick to show in the selected bar before the next
            app.idle { share.rvSelectedTargets.adapter!!.itemCount == i + 1 }
        }
        // The title bar's right container confirms the two picks and leads to the compose screen
        // read next.
        app.right(share.viewTitleBar)

        val compose = app.screen<BroadcastMessageFragment>().bindings!!
        compose.etMessage.setText("Shop opens at nine")
        app.tap(compose.tvSend)
        // Sending asks for confirmation; the broadcast goes out only after the dialog's confirm is
        // tapped.
        app.confirmDialog()

        // the compose screen returns to the assistant, which lists the new broadcast
        app.idle { app.top() === assistant && assistant.bindings?.rvBroadcastList?.let { it.isVisible && it.childCount > 0 } == true }
        for (who in listOf(ann, bob)) {
            // Up to 10 messages of each one-to-one conversation are read from the server, and
            // exactly one text is expected, so a missing or repeated send fails the assertion.
            val got = ImServer.history(who, singleConversationID(me.id, who), null, 10).messageList.orEmpty()
            assertEquals(listOf("Shop opens at nine"), got.mapNotNull { it.textElem?.content })
        }
        // one Back leaves the assistant
        app.controller.get().onBackPressedDispatcher.onBackPressed()
        app.screen<SettingChatFragment>()
        // Unit ends the use block so the test function returns Unit, as JUnit needs a void test
        // method.
        Unit
    }

    @Test
    fun theRecipientListKeepsItsRecipientsWhenTheScreenTurns() {
        // this app's shell starts again from the chat list when its activity is recreated, so the sheet is shown
        // from a plain activity, whose fragment manager recreates it as the system does on rotation
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val recipients = listOf(BroadcastTarget(BroadcastTargetType.USER, "1", "Ann"), BroadcastTarget(BroadcastTargetType.USER, "2", "Bob"))
        RecipientListBottomSheet.newInstance(recipients).show(host.get().supportFragmentManager, RecipientListBottomSheet.TAG)
        // Idling commits the show transaction, so the sheet exists before the activity is
        // recreated.
        ShadowLooper.idleMainLooper()
        host.recreate()
        ShadowLooper.idleMainLooper()
        // The sheet is found again by its tag, because recreation replaces the fragment instance
        // that was shown.
        val sheet = host.get().supportFragmentManager.findFragmentByTag(RecipientListBottomSheet.TAG)!!.requireView()
        val rows = sheet.findViewById<RecyclerView>(ResourceIds.rv_recipients)!!.adapter!!.itemCount
        val title = sheet.findViewById<TextView>(ResourceIds.tv_title)!!.text.toString()
        // Both values go in one list so a failure reports the row count and the title together;
        // the title is the string resource formatted with the count 2.
        assertEquals(listOf(2, host.get().getString(StringResources.broadcast_recipients_title, 2)), listOf(rows, title))
    }

    @Test
    fun quickReplyIsSavedInTheCategoryPickedForIt() = AuthApp().use { app ->
        val settings = app.chatSettings()
        app.idle { settings.cfbQuickReply.isVisible }
        app.tap(settings.cfbQuickReply)
        val manage = app.screen<QuickReplyManageFragment>()
        app.idle { manage.bindings!!.tvCategoryManage.isShown }

        app.tap(manage.bindings!!.tvCategoryManage)
        // The categories screen's primary button opens the name screen for a new category.
        app.tap(app.screen<QuickReplyCategoriesFragment>().bindings!!.btnPrimary)
        app.screen<QuickReplyCategoryNameFragment>().bindings!!.let {
            it.etCategoryName.setText("Greetings")
            app.tap(it.btnSave)
        }
        // Back returns from the category list to the manage screen, whose Add button is tapped
        // next.
        app.back(app.screen<QuickReplyCategoriesFragment>().bindings!!.titleBar)

        app.tap(app.screen<QuickReplyManageFragment>().bindings!!.btnAdd)
        val edit = app.screen<QuickReplyEditFragment>().bindings!!
        edit.etText.setText("Hello, how can I help?")
        app.tap(edit.cfbCategory)
        val picker = app.screen<QuickReplyCategoryPickerFragment>().bindings!!
        app.await { picker.rvList.row("Greetings") != null }
        app.tap(picker.rvList.row("Greetings")!!)
        // The picker's primary button confirms the pick and returns to the edit screen.
        app.tap(picker.btnPrimary)

        // back on the edit screen, Save is on screen and saves the reply in that category
        app.tap(app.screen<QuickReplyEditFragment>().bindings!!.btnSave)
        // The wait is for the same manage instance to be on top with one reply, so the save has
        // completed before the state is read.
        app.idle { app.top() === manage && manage.bindings!!.rvQuickReply.adapter!!.itemCount == 1 }
        val snapshot = manage.viewModel.state.value.snapshot!!
        // single fails if there are zero or several categories named Greetings, so a duplicate
        // category breaks the test.
        val greetings = snapshot.categories.single { it.name == "Greetings" }
        assertEquals(listOf(greetings.id), snapshot.items.map { it.categoryId })
    }

    @Test
    fun aQuickReplyPickedInTheRoomFillsTheInputAndThePickerClosesByItsIcon() = AuthApp().use { app ->
        val ann = Jobs.account("Ann").id
        app.chatSettings(ann)
        // The quick reply is posted as me through the bridge before the room opens; runBlocking
        // holds the test until the call returns.
        runBlocking { Jobs.bridgeAs(me).call("POST", "/quick_reply/save", mapOf("expectedRevision" to 1, "type" to "text", "text" to "Back in five"), JsonObject::class.java) }
        // Ann's id is converted to a Long session id to open her chat room directly.
        app.nav.navigate(ResourceIds.baseChatFragment, BaseChatFragmentArgs(sessionId = ann.toLong()).toBundle())
        val room = app.screen<BaseChatFragment>().bindings!!
        app.await { room.etMessage.isEnabled }
        // The label is read from resources so the function button is matched by the text it shows.
        val quickReply = app.controller.get().getString(StringResources.quick_reply)
        val openPicker = {
            app.tap(room.ivAdd)
            app.await { room.rvFunctionButtons.row(quickReply) != null }
            app.tap(room.rvFunctionButtons.row(quickReply)!!)
            val list = { room.flQuickReplyPanel.findViewById<RecyclerView?>(ResourceIds.rv_quick_reply) }
            app.await { list()?.row("Back in five") != null }
            list()!!
        }
        app.tap(openPicker().row("Back in five")!!)
        assertEquals("Back in five", room.etMessage.text.toString())

        // The picker is opened a second time so its close icon can be tested.
        openPicker()
        val close = { room.flQuickReplyPanel.findViewById<View>(ResourceIds.iv_quick_reply_close) }
        app.tap(close()!!)
        // A close icon that is gone (null) or hidden both count as closed.
        app.idle { close()?.isShown != true }
    }

}
