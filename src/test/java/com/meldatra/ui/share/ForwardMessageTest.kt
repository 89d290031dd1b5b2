/*
 * Checks the share screen that forwards messages, opened by navigating to it with a share type
 * instead of from a chat room. Items to forward go into ShareDataStore before navigation. The
 * contacts tab (index 1) is then chosen and targets are picked. The selection is read from the
 * view model's selectedTargets. Delivery is checked in the receiver's history on the local IM
 * server.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import localserver.ImServer
import localserver.history
import localserver.singleConversationID
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Share screen: a message forwarded to a picked friend reaches them; the contacts tab's select-all row picks every friend, but no more than a broadcast's target limit. */
@RunWith(RobolectricTestRunner::class)
class ForwardMessageTest {

    @Test
    fun forwardAMessageToAFriend() {
        val mia = Jobs.account("Mia")
        val ann = Jobs.account("Ann").id
        val bob = Jobs.account("Bob").id
        Jobs.friends(mia.id, ann); Jobs.friends(mia.id, bob)
        // Ann's message to Mia is what gets forwarded. Bob is the target, so a copy in Bob's chat
        // with Mia can only have come by forwarding.
        val message = Jobs.text(ann, "lunch at noon?", to = mia.id)

        AuthApp().use { app ->
            app.signInAs(mia.phone)
            // what the chat room's "forward" hands over before it opens the share screen
            ShareDataStore.setDataList(listOf(ForwardMessageItem(clientMsgID = message.clientMsgID, conversationID = singleConversationID(mia.id, ann))))
            // The store is filled before navigating so the item is already there when the screen
            // opens.
            app.nav.navigate(ResourceIds.unifiedShareFragment, UnifiedShareFragmentArgs(shareType = 1).toBundle())
            val screen = app.screen<UnifiedShareFragment>()
            val share = screen.bindings!!
            app.tap(share.tabLayout.getTabAt(1)!!.view)
            app.await { share.rvContacts.row("Bob") != null }
            app.tap(share.rvContacts.row("Bob")!!)
            // Waits for the pick to reach the view model before using the send button and its
            // confirm dialog.
            app.idle { screen.viewModel.selectedTargets.value.orEmpty().isNotEmpty() }
            app.tap(share.viewTitleBar.findViewById(ResourceIds.fl_title_right_container)!!)
            app.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.tvConfirm)!!)
            // Reads up to 10 messages of Bob's chat with Mia and passes once one holds the
            // forwarded text. A null list counts as empty.
            app.idle { ImServer.history(bob, singleConversationID(mia.id, bob), null, 10).messageList.orEmpty().any { it.textElem?.content == "lunch at noon?" } }
        }
    }

    @Test
    fun selectAllPicksEveryFriend() {
        val mia = Jobs.account("Mia")
        val friends = listOf(Jobs.account("Ann").id, Jobs.account("Bob").id)
        friends.forEach { Jobs.friends(mia.id, it) }
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            // The item names a message and conversation that need not exist; this test only picks
            // targets and sends nothing.
            ShareDataStore.setDataList(listOf(ForwardMessageItem(clientMsgID = "m1", conversationID = "c1")))
            app.nav.navigate(ResourceIds.unifiedShareFragment, UnifiedShareFragmentArgs(shareType = 1).toBundle())
            val screen = app.screen<UnifiedShareFragment>()
            val share = screen.bindings!!
            app.tap(share.tabLayout.getTabAt(1)!!.view)
            app.await { share.rvContacts.row("Bob") != null }
            // clContact is the contacts tab's select-all row.
            app.tap(share.clContact)
            app.idle {
                val selected = screen.viewModel.selectedTargets.value.orEmpty().map { it.id.toString() }.toSet()
                // Passes only when the picked ids, as a set of strings, equal the loaded contacts
                // and include both friends. A partial pick or an extra pick keeps it waiting. Ids
                // are compared as strings because the accounts' ids are strings.
                selected.containsAll(friends) && selected == screen.viewModel.contacts.value.orEmpty().map { it.id.toString() }.toSet()
            }
        }
    }

    @Test
    fun broadcastSelectAllKeepsToTheTargetLimit() {
        val mia = Jobs.account("Mia")
        listOf("Ann", "Bob").forEach { Jobs.friends(mia.id, Jobs.account(it).id) }
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            // With a limit of 1 and two friends, select-all would pick 2.
            app.nav.navigate(ResourceIds.unifiedShareFragment, UnifiedShareFragmentArgs(shareType = 5, maxTargets = 1).toBundle())
            val screen = app.screen<UnifiedShareFragment>()
            val share = screen.bindings!!
            app.tap(share.tabLayout.getTabAt(1)!!.view)
            app.await { share.rvContacts.row("Bob") != null }
            // Clears earlier toasts so the wait below sees only the one select-all raises.
            ShadowToast.reset()
            app.tap(share.clContact)
            app.idle { app.toast() == app.controller.get().getString(StringResources.broadcast_max_targets_exceeded, 1) }
            // Select-all over the limit leaves nothing picked, not just the first friend.
            assertTrue(screen.viewModel.selectedTargets.value.orEmpty().isEmpty())
        }
    }
}
