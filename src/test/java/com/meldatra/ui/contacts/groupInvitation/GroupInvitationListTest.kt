package com.meldatra.ui.contacts.groupInvitation

import androidx.recyclerview.widget.RecyclerView
import com.meldatra.openim.api.model.GroupInvitationDto
import com.meldatra.openim.repository.GroupInvitationRepository
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import io.openim.android.sdk.models.GroupInfo
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import localserver.createGroup
import localserver.isInGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Group invitations: an invitation another user sends is listed, and accepting it joins the group. */
@RunWith(RobolectricTestRunner::class)
class GroupInvitationListTest {

    @Test
    fun acceptAnInvitation() {
        val mia = Jobs.account("Mia")
        val ann = Jobs.account("Ann")
        val group = ImServer.createGroup(ann.id, emptyList(), null, GroupInfo().apply { groupName = "Choir" }, null).groupID
        runBlocking { GroupInvitationRepository(Jobs.bridgeAs(ann)).dispatch(group.toLong(), listOf(mia.id.toLong())) }

        AuthApp().use { app ->
            app.signInAs(mia.phone)
            app.tab(ResourceIds.contactsFragment)
            app.screen<ContactsFragment>().bindings!!.cfbGroupInvitations.performClick()
            val list = app.screen<GroupInvitationListFragment>().bindings!!.recyclerView
            app.idle { list.childCount > 0 }
            @Suppress("UNCHECKED_CAST")
            val item = (list.adapter as androidx.recyclerview.widget.ListAdapter<GroupInvitationDto, RecyclerView.ViewHolder>).currentList.single()
            assertEquals("Choir", item.groupName)
            list.getChildAt(0).findViewById<android.view.View>(ResourceIds.btn_accept)!!.performClick()
            app.idle { ImServer.isInGroup(mia.id, group) }
        }
    }
}
