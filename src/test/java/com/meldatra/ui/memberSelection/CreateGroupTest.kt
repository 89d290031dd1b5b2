package com.meldatra.ui.memberSelection

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.app.R
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.contacts.groups.GroupsFragment
import com.meldatra.ui.createGroup.CreateGroupFragment
import localserver.ImServer
import localserver.addFriend
import localserver.handleFriendRequest
import localserver.joinedGroups
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Contacts → groups → new group: two friends picked on the member-selection screen make a group on the IM server. */
@RunWith(RobolectricTestRunner::class)
class CreateGroupTest {

    @Test
    fun pickedFriendsMakeANewGroup() {
        val phone = AuthApp.account("s3cret!")
        val me = AuthApp.signIn(phone, "s3cret!")
        val friends = listOf("Ann", "Ben").map { name ->
            val id = "9" + (System.nanoTime() % 1_000_000_000L)
            ImServer.registerUser(id, name, "")
            ImServer.addFriend(id, me, "hi", null)
            ImServer.handleFriendRequest(me, id, true, null)
            id
        }
        AuthApp().use { app ->
            app.screen<LoginFragment>().bindings!!.let {
                app.type(it.inviteCodeField.etInviteCode, "LOCAL")
                app.type(it.etPhone, phone)
                app.type(it.pivPwd, "s3cret!")
                it.lbvLogin.performClick()
            }
            app.awaitMainShell()
            app.controller.get().findViewById<View>(ResourceIds.contactsFragment)!!.performClick()
            app.screen<ContactsFragment>().bindings!!.cfbGroups.performClick()
            app.screen<GroupsFragment>().requireView().findViewById<View>(R.id.fl_title_right_container)!!.performClick()

            val list = app.screen<MemberSelectionFragment>().bindings!!.rvTargets
            for (position in 0..1) {
                app.idle { list.layoutRowAt(position) != null }
                list.layoutRowAt(position)!!.performClick()
            }
            app.idle { app.screen<MemberSelectionFragment>().viewModel.selectedMembers.size == 2 }
            app.top()!!.requireView().findViewById<View>(R.id.fl_title_right_container)!!.performClick()

            val create = app.screen<CreateGroupFragment>().bindings!!
            app.idle { create.editText.getText().isNotEmpty() }
            create.editText.setText("Trip")
            create.btnCreate.performClick()
            app.idle { ImServer.joinedGroups(me).any { it.groupName == "Trip" } }
            assertEquals(3, ImServer.joinedGroups(me).single { it.groupName == "Trip" }.memberCount)
            friends.forEach { friend -> assertEquals(1, ImServer.joinedGroups(friend).count { it.groupName == "Trip" }) }
        }
    }

    /** The row at [position] once the list has laid it out. */
    private fun RecyclerView.layoutRowAt(position: Int): View? {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)?.itemView
    }
}
