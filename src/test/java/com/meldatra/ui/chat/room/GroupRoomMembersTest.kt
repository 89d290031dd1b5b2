/*
 * Drives the app under Robolectric against the local ImServer to check a group room's member
 * behaviour: mentions, owner moderation through the long-press options, the cooldown banner, the
 * room closing after dissolution, removal or quitting, sender avatars, a muted member's panel, the
 * unread jump and the details button. Most tests start with openRoom, which seeds accounts and a
 * "Trip" group, signs in, opens the room and stores the signed-in id and group id in me and gid.
 * members() and history() then read those two fields, so they may only run after openRoom.
 * moderate walks the long-press, options list and confirmation dialog for one greeting. Server
 * state is checked through ImServer calls and screen state through the app's await and idle
 * polling.
 */
package com.meldatra.ui.chat.room

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chatlist.ChatListItem
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.DialogMessageOptionsBinding
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.groupDetail.GroupDetailFragment
import com.meldatra.ui.chat.room.dialog.MessageOption
import com.meldatra.ui.chat.room.dialog.MessageOptionAdapter
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.contacts.groups.GroupsFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.jumpToFirstUnread
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.news.NewsFragment
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.SetGroupMemberInfo
import localserver.ImServer
import localserver.allConversations
import localserver.createGroup
import localserver.dismissGroup
import localserver.groupMembers
import localserver.history
import localserver.inviteToGroup
import localserver.isInGroup
import localserver.kickMembers
import localserver.markRead
import localserver.muteMember
import localserver.setMemberInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The group room's members, from the app's start: @-mention, and the owner's long-press moderation (mute, remove, remove with messages). */
@RunWith(RobolectricTestRunner::class)
class GroupRoomMembersTest {

    /**
     * Set by openRoom to the signed-in account's id; being lateinit, members() and history() throw
     * if called before openRoom has run.
     */
    private lateinit var me: String
    /**
     * The id of the "Trip" group openRoom created, used with me by members() and history().
     */
    private lateinit var gid: String

    /** Mia signs in, owns "Trip" with [names] (each says hello there), and opens the room from the contacts tab. */
    private fun AuthApp.openRoom(vararg names: String, cooldownSeconds: Int = 0, signIn: (Map<String, Jobs.Account>) -> Jobs.Account = { Jobs.account("Mia") }): Pair<BaseChatFragment, Map<String, String>> {
        // Maps each given name to its Jobs account; a repeated name keeps a single entry.
        val accounts = names.associateWith { Jobs.account(it) }
        // By default Mia signs in and is not among the named accounts; tests passing {
        // it.getValue("Ben") } sign in as one of the named members instead.
        val mia = signIn(accounts)
        me = mia.id
        // When the signed-in account is one of the named ones, Olga's account owns the group so
        // that the signed-in user is a plain member; otherwise the signed-in user owns it.
        val owner = if (accounts.values.contains(mia)) Jobs.account("Olga").id else me
        // Example: openRoom("Ben", "Cat") with the default sign-in gives owner Mia and members Ben
        // and Cat, since me equals the owner and adds nothing. The group's
        // newMemberCooldownSeconds takes cooldownSeconds, 0 unless given.
        gid = ImServer.createGroup(owner, accounts.values.map { it.id }.filter { it != owner } + listOfNotNull(me.takeIf { it != owner }), null,
            GroupInfo().apply { groupName = "Trip"; newMemberCooldownSeconds = cooldownSeconds }, owner).groupID
        // Each named member other than the signed-in user posts "hello from <name>"; moderate and
        // the avatar test find their rows by exactly this text.
        accounts.forEach { (name, a) -> if (a.id != me) Jobs.text(a.id, "hello from $name", group = gid) }
        // Sign-in comes after all seeding, so the app loads the group and its greetings from the
        // server.
        signInAs(mia.phone)
        tab(ResourceIds.contactsFragment)
        val list = screen<ContactsFragment>().bindings!!.recyclerView
        await { list.row("Trip") != null }
        // Taps the grv_recent_group_1 view inside the "Trip" row rather than the row itself.
        tap(list.row("Trip")!!.findViewById<View>(ResourceIds.grv_recent_group_1)!!)
        val room = screen<BaseChatFragment>()
        // The member map holds the named accounts plus the one of owner and signed-in user not
        // among them. Example: Mia with Ben and Cat gives 3; Ben signed in with owner Olga gives 1
        // + 1 = 2.
        await { room.bindings?.etMessage?.isEnabled == true && room.viewModel.groupMembersMap.value.size == accounts.size + 1 }
        // Returns the room together with each name's user id for the tests' server checks.
        return room to accounts.mapValues { it.value.id }
    }

    /**
     * The server's member list of gid as seen by me, with 0, 0 and 100 passed on to
     * ImServer.groupMembers.
     */
    private fun members() = ImServer.groupMembers(me, gid, 0, 0, 100)
    /**
     * Finds me's conversation for gid (first throws if there is none) and returns its messages
     * from ImServer.history with a limit argument of 50.
     */
    private fun history() = ImServer.allConversations(me).first { it.groupID == gid }.conversationID.let { ImServer.history(me, it, null, 50).messageList }

    /** Long-presses [name]'s greeting and picks [option] from the message options. */
    private fun AuthApp.moderate(room: BaseChatFragment, name: String, option: MessageOption) {
        val rv = room.bindings!!.recyclerViewMessages
        // Recomputed on every poll, because new rows and notices can move the greeting; -1 while
        // it is not in the list.
        fun index() = room.chatAdapter.currentList.indexOfFirst { (it as? ChatListItem.MessageItem)?.message?.displayContent == "hello from $name" }
        // The position must be both in the list and laid out with a view holder before it can be
        // long-pressed.
        await { index() >= 0 && rv.findViewHolderForAdapterPosition(index()) != null }
        // The greeting comes from another member, so its holder is a received-message holder; its
        // content view is what receives the long press.
        val content = (rv.findViewHolderForAdapterPosition(index()) as BaseReceivedMessageViewHolder).getContentView()!!
        // long-pressed as a user can: only while it is on screen with a size
        idle { content.width > 0 && content.height > 0 && content.getGlobalVisibleRect(Rect()) }
        content.performLongClick()
        // The options sheet is a child fragment tagged "MessageOptions"; its view exists only once
        // it has been created.
        await { room.childFragmentManager.findFragmentByTag("MessageOptions")?.view != null }
        val options = DialogMessageOptionsBinding.bind((room.childFragmentManager.findFragmentByTag("MessageOptions") as MessageOptionsDialogFragment).requireView()).recyclerViewOptions
        // The index of the wanted option in the options the adapter offers, -1 when it is not
        // offered, in which case the following await keeps waiting.
        val position = (options.adapter as MessageOptionAdapter).options.indexOf(option)
        await { position >= 0 && options.findViewHolderForAdapterPosition(position) != null }
        tap(options.findViewHolderForAdapterPosition(position)!!.itemView)
        // Each moderation option asks for confirmation in a dialog; tvConfirm in the latest dialog
        // accepts it.
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!)
    }

    /**
     * Two mentions are typed one after the other; each '@' opens the member list (recyclerTag) and
     * picking a member closes it.
     */
    @Test
    fun mentionOffersTheMembersAndTheMessageCarriesThem() = AuthApp().use { app ->
        val (room, ids) = app.openRoom("Ben", "Cat")
        val b = room.bindings!!
        // typed at the cursor, as the keyboard does
        b.etMessage.requestFocus()
        // selectionStart is -1 when the field has no selection, so it is raised to 0 before
        // inserting.
        b.etMessage.text!!.insert(b.etMessage.selectionStart.coerceAtLeast(0), "@")
        app.await { b.recyclerTag.isShown && b.recyclerTag.row("Ben") != null }
        app.tap(b.recyclerTag.row("Ben")!!)
        // The tag list must close before the second '@' is typed, or the next await could match
        // the still-open list.
        app.await { !b.recyclerTag.isShown }
        // the second '@' is typed after the first mention and its space
        b.etMessage.text!!.insert(b.etMessage.selectionStart.coerceAtLeast(0), "@")
        app.await { b.recyclerTag.isShown && b.recyclerTag.row("Cat") != null }
        app.tap(b.recyclerTag.row("Cat")!!)
        app.tap(b.tvSend)
        // Waits until a stored message's atUserList holds both Ben's and Cat's ids.
        app.await { history().any { it.atTextElem?.atUserList?.containsAll(listOf(ids.getValue("Ben"), ids.getValue("Cat"))) == true } }
        // each mention replaces its typed '@', none is left over
        assertEquals("@${ids.getValue("Ben")} @${ids.getValue("Cat")} ", history().first { it.atTextElem != null }.atTextElem.text)
    }

    /**
     * Mia owns the group here, so the options offered on each greeting include the moderation
     * entries.
     */
    @Test
    fun ownerMutesRemovesAndRemovesWithMessages() = AuthApp().use { app ->
        val (room, ids) = app.openRoom("Ben", "Cat", "Dan")
        app.moderate(room, "Ben", MessageOption.MUTE)
        // muteEndTime is compared with the current time in seconds: the mute counts once its end
        // lies in the future.
        app.await { members().single { it.userID == ids["Ben"] }.muteEndTime > System.currentTimeMillis() / 1000 }
        // the room's notice says who muted whom
        app.await { room.bindings!!.recyclerViewMessages.row("Mia muted Ben") != null }
        // Cat is removed while his greeting stays in the room.
        app.moderate(room, "Cat", MessageOption.REMOVE_MEMBER)
        app.await { members().none { it.userID == ids["Cat"] } }
        // and the room has taken it (until then Cat still counts as a member, and the notice may still shift the rows)
        app.await { room.bindings!!.recyclerViewMessages.row("Mia removed Cat from the group") != null && ids["Cat"] !in room.viewModel.groupMembersMap.value }
        // With removal and deletion, the wait covers all three effects: Dan gone from the members,
        // none of Dan's messages (by sendID) left in history, and a toast shown.
        app.moderate(room, "Dan", MessageOption.REMOVE_MEMBER_AND_DELETE_MESSAGES)
        app.await { members().none { it.userID == ids["Dan"] } && history().none { it.sendID == ids["Dan"] } && app.toast() != null }
    }

    /**
     * Ben signs in and joins under Olga with a cooldown of 86_400 seconds, so he is a new member
     * under cooldown and the banner shows.
     */
    @Test
    fun anExemptedNewMembersCooldownBannerGoes() = AuthApp().use { app ->
        val (room, _) = app.openRoom("Ben", cooldownSeconds = 86_400, signIn = { it.getValue("Ben") })
        val banner = room.bindings!!.includeBanStatusBar.root
        app.await { banner.isShown }
        // The single member at role level 100 exempts me from the cooldown on the server; the
        // banner must then go without reopening the room.
        ImServer.setMemberInfo(members().single { it.roleLevel == 100 }.userID, SetGroupMemberInfo().apply { groupID = gid; userID = me; newMemberCooldownExempt = true })
        app.await { !banner.isShown }
        // The exemption is also stored on the server for me.
        assertEquals(true, members().single { it.userID == me }.newMemberCooldownExempt)
    }

    @Test
    fun aDissolvedGroupsRoomClosesAsDismissedAndARemovedMembersAsRemoved() = AuthApp().use { app ->
        val (room, _) = app.openRoom("Ben", signIn = { it.getValue("Ben") })
        // Both expected toast texts are read from the app's own string resources.
        val (dismissed, removed) = room.getString(StringResources.chat_group_dismissed) to room.getString(StringResources.chat_removed_from_group)
        // Olga's id, looked up as the single member at role level 100.
        val olga = members().single { it.roleLevel == 100 }.userID
        // Olga removes Ben from her "Club", then dissolves "Trip", whose room Ben is in
        ImServer.kickMembers(olga, ImServer.createGroup(olga, listOf(me), null, GroupInfo().apply { groupName = "Club" }, olga).groupID, listOf(me), null)
        ImServer.dismissGroup(olga, gid)
        // at once: the looper's clock stands still, so the room's 3 s not-in-group grace cannot pass
        app.idle { app.toast() == dismissed && app.top() !is BaseChatFragment }
        // opened afterwards from the chat list, each room closes with its own words
        app.tab(ResourceIds.newsFragment)
        // Each pair is a chat title and the toast its room should close with: "Trip" was
        // dissolved, and Ben was removed from "Club".
        for ((title, words) in listOf("Trip" to dismissed, "Club" to removed)) {
            // Clears earlier toasts so that the previous one cannot satisfy this pass's wait.
            ShadowToast.reset()
            val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
            app.await { list.row(title) != null }
            app.tap(list.row(title)!!)
            // The room opens and closes again at once, leaving the chat list on top with the
            // matching toast.
            app.await { app.toast() == words && app.top() is NewsFragment }
        }
    }

    /**
     * Ben is a plain member under Olga, so the details screen offers him the leave button.
     */
    @Test
    fun aGroupTheUserQuitClosesAsLeft() = AuthApp().use { app ->
        val (room, _) = app.openRoom("Ben", signIn = { it.getValue("Ben") })
        val left = room.getString(StringResources.group_has_left)
        // Ben quits "Trip" from its details and lands on the chat list, where its row stays (the quit's notices have reached the app by then)
        app.tap(room.bindings!!.ivGroupDetails)
        // Taps the leave button on the group details screen, which asks for confirmation.
        app.tap(app.screen<GroupDetailFragment>().requireView().findViewById(ResourceIds.cfb_group_leave)!!)
        app.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!)
        // Waits for both the server to drop Ben from the group and the app to return to the chat
        // list.
        app.await { !ImServer.isInGroup(me, gid) && app.top() is NewsFragment }
        app.tab(ResourceIds.newsFragment)
        val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
        app.await { list.row("Trip") != null }
        // opened again, the room closes saying he left it
        app.tap(list.row("Trip")!!)
        app.await { app.toast() == left && app.top() is NewsFragment }
    }

    /**
     * Ben and Cat each post a greeting in openRoom, received by Mia.
     */
    @Test
    fun eachReceivedMessageShowsItsSendersAvatarAndName() = AuthApp().use { app ->
        val (room, _) = app.openRoom("Ben", "Cat")
        val list = room.bindings!!.recyclerViewMessages
        // Each sender's greeting row is awaited on its own; it passes once the avatar is shown and
        // the name view shows exactly that sender's name.
        for (name in listOf("Ben", "Cat")) app.await {
            list.row("hello from $name")?.let { row ->
                row.findViewById<View>(ResourceIds.iv_other_img)!!.isShown && row.findViewById<TextView>(ResourceIds.tv_other_name)!!.let { it.isShown && it.text.toString() == name }
            } == true
        }
    }

    /**
     * Ben signs in as a plain member under Olga, whom the server lets mute him.
     */
    @Test
    fun aMutedMemberCannotStartAGroupCall() = AuthApp().use { app ->
        val (room, _) = app.openRoom("Ben", signIn = { it.getValue("Ben") })
        val b = room.bindings!!
        val call = room.getString(StringResources.call)
        // Opens the function panel and waits for its Call button before the mute.
        app.tap(b.ivAdd)
        app.await { b.rvFunctionButtons.row(call)?.isShown == true }
        // the owner mutes Ben: the ban bar takes the composer's place, and with it the panel's Call
        ImServer.muteMember(members().single { it.roleLevel == 100 }.userID, gid, me, 3600)
        app.await { b.includeBanStatusBar.root.isShown && !b.ivAdd.isShown && b.rvFunctionButtons.row(call)?.isShown != true }
    }

    /**
     * Seeds everything before the app starts, so the unread count is fixed when the chat list
     * loads.
     */
    @Test
    fun theUnreadJumpLandsOnTheFirstUnreadMessageWithANoticeAmongThem() {
        val mia = Jobs.account("Mia")
        val (pia, quin, ray) = listOf("Pia", "Quin", "Ray").map { Jobs.account(it).id }
        // Pia creates "Hikers" with Mia and Quin as members.
        val hikers = ImServer.createGroup(pia, listOf(mia.id, quin), null, GroupInfo().apply { groupName = "Hikers" }, pia).groupID
        // Mia reads the group up to "seen 05"; then 40 more, with Pia inviting Ray (a notice, not unread) after the 10th
        (1..5).forEach { Jobs.text(pia, "seen %02d".format(it), group = hikers) }
        // Marks Mia's conversation read right after the five "seen" messages, so only what follows
        // counts as unread.
        ImServer.markRead(mia.id, ImServer.allConversations(mia.id).first { it.groupID == hikers }.conversationID)
        (1..40).forEach {
            // Odd numbers are sent by Pia and even ones by Quin: "new 01" by Pia, "new 02" by
            // Quin.
            Jobs.text(if (it % 2 == 0) quin else pia, "new %02d".format(it), group = hikers)
            // The invite is made right after "new 10", so its notice sits between "new 10" and
            // "new 11".
            if (it == 10) ImServer.inviteToGroup(pia, hikers, listOf(ray), null)
        }
        // The jump expects 40 unread, so the notice is not counted, and the first unread row
        // counts as highlighted when its background is a ColorDrawable of color_blue_50.
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            // "new 01" is brought into view, highlighted as the first unread message, and the button goes
            app.jumpToFirstUnread("Hikers", 40) { (it.background as? ColorDrawable)?.color == it.context.getColor(ColorIds.color_blue_50) }
        }
    }

    /**
     * The room here is opened from the groups list instead of the contacts tab's recent row.
     */
    @Test
    fun theDetailsButtonOpensOnTheFirstTapOnceTheRoomShowsItsTitle() = AuthApp().use { app ->
        val mia = Jobs.account("Mia")
        // Mia owns "Trip" with Ben as its only other member.
        ImServer.createGroup(mia.id, listOf(Jobs.account("Ben").id), null, GroupInfo().apply { groupName = "Trip" }, mia.id)
        app.signInAs(mia.phone)
        app.tab(ResourceIds.contactsFragment)
        // cfbGroups on the contacts screen opens the groups list.
        app.tap(app.screen<ContactsFragment>().bindings!!.cfbGroups)
        val groups = app.screen<GroupsFragment>().bindings!!.recyclerView
        app.await { groups.row("Trip") != null }
        app.tap(groups.row("Trip")!!)
        val room = app.screen<BaseChatFragment>().bindings!!
        // The title is awaited before the tap; the tap itself must then be enough.
        app.await { room.tvRoomName.text.toString() == "Trip" }
        app.tap(room.ivGroupDetails)
        // Checked right after the single tap with no waiting: the navigation must already be on
        // the group details destination.
        assertEquals(ResourceIds.groupDetailFragment, app.nav.currentDestination?.id)
    }
}
