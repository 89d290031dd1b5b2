/*
 * Covers group invitations end to end on a signed-in AuthApp: one received, which raises the
 * Contacts badge and is accepted, and one sent, which is revoked. Invitations are created through
 * BusinessServer.handle with the inviter's chatToken, while groups come from ImServer. Each test
 * opens the invitation list from the Contacts tab and waits on rows found by text, reading the
 * status strings from resources, so the checks follow the localized wording.
 */
package com.meldatra.ui.contacts.groupInvitation

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import io.openim.android.sdk.models.GroupInfo
import localserver.BusinessServer
import localserver.ImServer
import localserver.createGroup
import localserver.isInGroup
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Group invitations: one that arrives raises the contacts badge; accepted, it joins the group and its row reads decided. */
@RunWith(RobolectricTestRunner::class)
class GroupInvitationListTest {

    @Test
    fun anInvitationRaisesTheBadgeAndAcceptedLeavesTheRowDecided() {
        val mia = Jobs.account("Mia")
        val ann = Jobs.account("Ann")
        // Ann's group starts with no members, so Mia's joining is caused only by the invitation.
        val group = ImServer.createGroup(ann.id, emptyList(), null, GroupInfo().apply { groupName = "Choir" }, null).groupID

        AuthApp().use { app ->
            app.signInAs(mia.phone)
            app.tab(ResourceIds.contactsFragment)
            val invitations = app.screen<ContactsFragment>().bindings!!.cfbGroupInvitations
            // The badge must be absent before the invitation, so its appearance below is caused by
            // it.
            app.idle { invitations.findViewById<TextView>(ResourceIds.tv_badge)?.isShown != true }
            // Ann invites Mia on the business stand-in (the app stays signed in as Mia)
            BusinessServer.handle("POST", "/api/client/groups/invitations/create", """{"groupID":"$group","inviteeUserIDs":["${mia.id}"]}""", ann.chatToken)
            // The badge must be shown and count exactly one invitation.
            app.await { invitations.findViewById<TextView>(ResourceIds.tv_badge)?.let { it.isShown && it.text == "1" } == true }

            app.tap(invitations)
            val list = app.screen<GroupInvitationListFragment>().bindings!!.recyclerView
            app.await { list.row("Choir") != null }
            app.tap(list.row("Choir")!!.findViewById<View>(ResourceIds.btn_accept)!!)
            // Accepting must put Mia in the group on ImServer and open the group's chat room; Back
            // returns to the invitation list.
            app.idle { ImServer.isInGroup(mia.id, group) }
            app.screen<BaseChatFragment>()
            app.controller.get().onBackPressedDispatcher.onBackPressed()

            val back = app.screen<GroupInvitationListFragment>().bindings!!.recyclerView
            val accepted = app.controller.get().getString(StringResources.group_invitation_status_accepted)
            app.await { back.row(accepted) != null }
            // The decided row must show the accepted status and no longer offer its accept button.
            assertFalse(back.row("Choir")!!.findViewById<View>(ResourceIds.btn_accept)!!.isVisible)
        }
    }

    @Test
    fun aPendingSentInvitationIsRevokedFromTheSentTab() {
        val mia = Jobs.account("Mia")
        val ann = Jobs.account("Ann")
        val group = ImServer.createGroup(ann.id, emptyList(), null, GroupInfo().apply { groupName = "Choir" }, null).groupID
        // The invitation already exists when Ann signs in, so the sent list shows it on first
        // load.
        BusinessServer.handle("POST", "/api/client/groups/invitations/create", """{"groupID":"$group","inviteeUserIDs":["${mia.id}"]}""", ann.chatToken)

        AuthApp().use { app ->
            app.signInAs(ann.phone)
            app.tab(ResourceIds.contactsFragment)
            app.tap(app.screen<ContactsFragment>().bindings!!.cfbGroupInvitations)
            val screen = app.screen<GroupInvitationListFragment>().bindings!!
            // The second tab holds the invitations Ann sent, whose pending rows carry a revoke
            // button.
            app.tap(screen.tabLayout.getTabAt(1)!!.view)
            app.await { screen.recyclerView.row("Choir")?.findViewById<View>(ResourceIds.btn_revoke)?.isShown == true }
            app.tap(screen.recyclerView.row("Choir")!!.findViewById<View>(ResourceIds.btn_revoke)!!)
            val revoked = app.controller.get().getString(StringResources.group_invitation_status_revoked)
            // Revoking must turn the row's status into the revoked string.
            app.await { screen.recyclerView.row(revoked) != null }
        }
    }
}
