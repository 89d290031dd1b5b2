/*
 * Makes Mia with friends Ann and Ben on the local ImServer and signs her in. It opens member
 * selection from the groups list's title-bar action, picks both friends by name, names the group
 * and creates it. Success is read from the server: Mia has exactly one "Trip" with three members,
 * and each friend joined it once. The UI must then be back on the groups list.
 */
package com.meldatra.ui.memberSelection

import android.view.View
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.contacts.groups.GroupsFragment
import com.meldatra.ui.createGroup.CreateGroupFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import localserver.ImServer
import localserver.joinedGroups
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Contacts → groups → "+": two friends picked on the member-selection screen make a new group on the IM server. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupTest {

    @Test
    fun pickedFriendsMakeANewGroup() {
        val mia = Jobs.account("Mia")
        // Each friend's id is kept for the server checks, and Jobs.friends links it to Mia before
        // sign-in.
        val friends = listOf("Ann", "Ben").map { name -> Jobs.account(name).id.also { Jobs.friends(mia.id, it) } }
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            app.tab(ResourceIds.contactsFragment)
            app.tap(app.screen<ContactsFragment>().bindings!!.cfbGroups)
            app.tap(app.screen<GroupsFragment>().requireView().findViewById<View>(ResourceIds.fl_title_right_container)!!)

            val selection = app.screen<MemberSelectionFragment>().bindings!!
            for (name in listOf("Ann", "Ben")) {
                // The row is awaited before each tap so the tap never gets a null row.
                app.await { selection.rvTargets.row(name) != null }
                app.tap(selection.rvTargets.row(name)!!)
            }
            // Both picks must reach the view model before the title-bar action is tapped to move
            // on to the create screen.
            app.idle { app.screen<MemberSelectionFragment>().viewModel.selectedMembers.size == 2 }
            app.tap(selection.titleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)

            val create = app.screen<CreateGroupFragment>().bindings!!
            // Waiting for the pre-filled name keeps that fill from replacing the "Trip" set next.
            app.idle { create.editText.getText().isNotEmpty() }
            create.editText.setText("Trip")
            app.tap(create.btnCreate)
            app.idle { ImServer.joinedGroups(mia.id).any { it.groupName == "Trip" } }
            // 3 is Mia plus the two picked friends; single also fails if the server holds two
            // groups named "Trip".
            assertEquals(3, ImServer.joinedGroups(mia.id).single { it.groupName == "Trip" }.memberCount)
            friends.forEach { friend -> assertEquals(1, ImServer.joinedGroups(friend).count { it.groupName == "Trip" }) }
            // The screen and member selection close together: back on the groups list
            app.screen<GroupsFragment>()
        }
    }
}
