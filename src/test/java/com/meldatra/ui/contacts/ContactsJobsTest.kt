/*
 * Runs contacts scenarios against a signed-in AuthApp: sending and accepting friend requests, the
 * business badge in the friends list, and creating and editing tags. Each test sets up accounts,
 * friendships or tags on the servers first, then signs in as Mia and reaches the screens through
 * the Contacts tab via contacts(). Where a step goes through the app, the test checks the servers'
 * state, either ImServer's friend data or BusinessTags; where the other party acts, it calls
 * ImServer directly, and then the test waits for the app's lists to show the change.
 */
package com.meldatra.ui.contacts

import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.contacts.addFriend.AddFriendFragment
import com.meldatra.ui.contacts.tag.ContactTagsFragment
import com.meldatra.ui.contacts.tag.detail.ContactTagsDetailFragment
import com.meldatra.ui.contacts.userApplication.UserApplicationListFragment
import com.meldatra.ui.memberSelection.MemberSelectionFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.user.AddFriendResultFragment
import kotlinx.coroutines.runBlocking
import localserver.BusinessTags
import localserver.ImServer
import localserver.addFriend
import localserver.friendList
import localserver.friendRequestsReceived
import localserver.handleFriendRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Contacts jobs from the app's start: a friend request from the "+" menu, one accepted from New friends, a tag's members. */
@RunWith(RobolectricTestRunner::class)
class ContactsJobsTest {

    /**
     * Switches the bottom navigation to Contacts and returns the fragment that is then on screen.
     */
    private fun AuthApp.contacts(): ContactsFragment {
        tab(ResourceIds.contactsFragment)
        return screen()
    }

    @Test
    fun friendRequestFromThePlusMenuReachesTheOtherAccount() {
        val mia = Jobs.account("Mia")
        val ann = Jobs.account("Ann")
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            app.tap(app.contacts().bindings!!.titleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
            // The "+" menu is a popup window, reached through the shadow application's latest
            // popup rather than the fragment's views.
            val popup = shadowOf(RuntimeEnvironment.getApplication())
            // idle waits without moving the looper's clock; await, which also advances it, is used
            // where screens delay their updates.
            app.idle { popup.latestPopupWindow?.isShowing == true }
            app.tap(popup.latestPopupWindow.contentView.findViewById<View>(ResourceIds.cl_add_friend)!!)
            val search = app.screen<AddFriendFragment>().bindings!!
            // The search field inside the search bar gets Ann's phone number as the query.
            search.searchBar.findViewById<EditText>(ResourceIds.et_search)!!.setText(ann.phone)
            app.tap(search.btnSearch)
            app.tap(app.screen<AddFriendResultFragment>().bindings!!.clAdd)
            app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tv_confirm)!!)
            // The request counts as sent only once Ann's received requests on ImServer include one
            // from Mia.
            app.idle { ImServer.friendRequestsReceived(ann.id).any { it.fromUserID == mia.id } }

            // Ann accepts on the server, outside the app; Mia's contacts list must then pick up
            // the new friend.
            ImServer.handleFriendRequest(ann.id, mia.id, true, null)
            val list = app.contacts().bindings!!.recyclerView
            app.await { list.row("Ann") != null }
            assertEquals(listOf(mia.id), ImServer.friendList(ann.id).map { it.userID })
        }
    }

    @Test
    fun aRequestFromAnotherAccountIsAcceptedFromNewFriends() {
        val mia = Jobs.account("Mia")
        val ann = Jobs.account("Ann")
        // Ann's request exists before Mia signs in, so the New friends badge must come from the
        // initial load.
        ImServer.addFriend(ann.id, mia.id, "hi", null)
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            val newFriends = app.contacts().bindings!!.cfbNewFriends
            app.await { newFriends.findViewById<View>(ResourceIds.tv_badge)?.isShown == true }
            app.tap(newFriends)
            val requests = app.screen<UserApplicationListFragment>().bindings!!.recyclerView
            app.await { requests.row("Ann")?.findViewById<View>(ResourceIds.bt_agree)?.isShown == true }
            app.tap(requests.row("Ann")!!.findViewById<View>(ResourceIds.bt_agree)!!)
            // Accepting in the app must make the two friends on the server, in both directions.
            app.idle { ImServer.friendList(mia.id).any { it.userID == ann.id } }
            assertEquals(listOf(mia.id), ImServer.friendList(ann.id).map { it.userID })
            // Back from the request list returns to Contacts, whose list must now show Ann.
            app.controller.get().onBackPressedDispatcher.onBackPressed()
            val list = app.contacts().bindings!!.recyclerView
            app.await { list.row("Ann") != null }
        }
    }

    @Test
    fun onlyABusinessFriendCarriesTheBadge() {
        val mia = Jobs.account("Mia")
        // Ann is both a friend and a Business account; Ben, below, is only a friend.
        Jobs.account("Ann").id.also { Jobs.friends(mia.id, it); Jobs.business(it) }
        Jobs.account("Ben").id.also { Jobs.friends(mia.id, it) }
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            val list = app.contacts().bindings!!.recyclerView
            // Index 2 of compoundDrawablesRelative is the end drawable (start, top, end, bottom),
            // where the name's badge would sit.
            fun badge(who: String) = list.row(who)?.findViewById<android.widget.TextView>(ResourceIds.tv_name)?.compoundDrawablesRelative?.get(2)
            // Waiting for Ben's row as well means the null checked below is Ben's actual state,
            // not a list still loading.
            app.await { list.row("Ben") != null && badge("Ann") != null }
            assertEquals(null, badge("Ben"))
        }
    }

    @Test
    fun aNewTagGetsPickedFriends() {
        val mia = Jobs.account("Mia")
        val ann = Jobs.account("Ann").id.also { Jobs.friends(mia.id, it) }
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            app.tap(app.contacts().bindings!!.cfbTags)
            app.tap(app.screen<ContactTagsFragment>().bindings!!.btnAction)
            // The new tag's name is typed into the dialog's edit text, which appears only after
            // the action button is tapped.
            app.idle { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowDialog.getLatestDialog().findViewById<com.meldatra.ui.common.widget.CommonEditText>(ResourceIds.edit_text)!!.setText("Hikers")
            app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tv_confirm)!!)
            // Confirming the name leads to the new tag's detail screen, where Add opens member
            // selection.
            app.tap(app.screen<ContactTagsDetailFragment>().bindings!!.btnAdd)
            val pick = app.screen<MemberSelectionFragment>().bindings!!
            app.await { pick.rvTargets.row("Ann") != null }
            app.tap(pick.rvTargets.row("Ann")!!)
            app.tap(pick.titleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
            val detail = app.screen<ContactTagsDetailFragment>().bindings!!
            app.await { detail.rvMembers.row("Ann") != null }
            // tagsOf yields pairs whose second is the tag name; Ann must belong to exactly one
            // tag, Hikers.
            assertEquals(listOf("Hikers"), BusinessTags.tagsOf(mia.id, ann).map { it.second })
        }
    }

    @Test
    fun aTagListsItsMembersAndOneIsRemoved() {
        val mia = Jobs.account("Mia")
        val friends = listOf("Ann", "Ben").map { Jobs.account(it).id.also { id -> Jobs.friends(mia.id, id) } }
        // The tag is created and filled through the business bridge acting as Mia, before the app
        // starts; CreateTag's reply gives the new tag's Id.
        val tagId = runBlocking {
            val bridge = Jobs.bridgeAs(mia)
            val tag = bridge.call("POST", "/tag/CreateTag", mapOf("TagName" to "Trail crew"), JsonObject::class.java)["Id"].asLong
            bridge.callBase("POST", "/tag/AddTagMembers", mapOf("TagId" to tag, "MemberIds" to friends))
            tag
        }
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            app.tap(app.contacts().bindings!!.cfbTags)
            val tags = app.screen<ContactTagsFragment>().bindings!!.rvTags
            app.await { tags.row("Trail crew") != null }
            app.tap(tags.row("Trail crew")!!)

            val detail = app.screen<ContactTagsDetailFragment>().bindings!!
            app.await { detail.rvMembers.row("Ben") != null && detail.rvMembers.row("Ann") != null }
            // The title shows the tag name followed by its member count in parentheses, here 2.
            assertEquals("Trail crew(2)", detail.titleBar.findViewById<android.widget.TextView>(ResourceIds.tv_title_text)!!.text.toString())
            app.tap(detail.rvMembers.row("Ben")!!.findViewById<View>(ResourceIds.iv_cancel)!!)
            app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!)
            // After removal, only friends[0] (Ann) may remain a member on the server, and Ben's
            // row must then leave the list.
            app.await { BusinessTags.membersOf(mia.id, tagId) == setOf(friends[0]) }
            app.await { detail.rvMembers.row("Ben") == null }
        }
    }
}
