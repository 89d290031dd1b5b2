/*
 * Walks one friend's profile through the screens it links to: common groups, the remark editor,
 * the tag editor and the blacklist. Mia is signed in and Ann is the friend. After each edit the
 * test returns to the profile and waits for the shown text to change. The blacklist is checked
 * both on screen and on the local IM server. Dialogs and the popup menu are reached through
 * Robolectric's latest-dialog and latest-popup lookups, so each lookup must follow the tap that
 * opened it.
 */
package com.meldatra.ui.user

import android.view.View
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.BlackList
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.openProfile
import com.meldatra.ui.jobs.signInAs
import com.meldatra.sdk.StringResources
import com.meldatra.ui.common.widget.CommonEditText
import com.meldatra.ui.contacts.tag.TagFragment
import com.meldatra.ui.my.privacy.black.MyBlackListFragment
import com.meldatra.ui.user.remark.FriendRemarkFragment
import io.openim.android.sdk.models.GroupInfo
import localserver.ImServer
import localserver.blacklist
import localserver.createGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Another user's profile: groups in common, a remark (its editor starts empty when none is set), a new tag with them in it, and the blacklist (added from the profile, removed from its list). */
@RunWith(RobolectricTestRunner::class)
class OtherUserProfileTest {

    /**
     * Reads the list last submitted to the adapter, which must be a ListAdapter of T.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> RecyclerView.items(): List<T> = (adapter as ListAdapter<T, *>).currentList

    /** Taps "confirm" on the app's common dialog on screen. */
    private fun AuthApp.confirm() = tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!)

    @Test
    fun remarkCommonGroupsAndBlacklist() {
        val mia = Jobs.account("Mia"); val me = mia.id
        val ann = Jobs.account("Ann").id
        Jobs.friends(me, ann)
        // The group Mia creates with Ann is the one group the profile should list as shared.
        ImServer.createGroup(me, listOf(ann), null, GroupInfo().apply { groupName = "Hike" }, null)

        AuthApp().use { app ->
            app.signInAs(mia.phone)
            val profile = app.openProfile("Ann").bindings!!
            app.idle { profile.tvName.text.toString() == "Ann" && profile.recyclerView.items<CommonGroup>().isNotEmpty() }
            assertEquals(listOf("Hike"), profile.recyclerView.items<CommonGroup>().map { it.groupName })

            app.tap(profile.tvRemarkName)
            val remark = app.screen<FriendRemarkFragment>().bindings!!
            // the field holds no more than a remark may have (20)
            remark.etRemarkName.setText("Annie Hikes Saturdays")
            // The typed text is 21 characters. The field keeps the first 20, so the saved remark
            // loses its final s.
            app.tap(remark.btSubmit)
            // After submit, the profile is looked up afresh rather than through the earlier
            // bindings.
            val back = app.screen<BaseOtherUserInfoFragment>().bindings!!
            app.idle { back.tvRemarkName.text.toString() == "Annie Hikes Saturday" }

            app.tap(back.tvTagName)
            val tags = app.screen<TagFragment>().bindings!!
            // The add-new-tag row is found by its localized text, which appears once the tag list
            // has loaded.
            app.idle { tags.rvAllTags.row(app.controller.get().getString(StringResources.add_new_tag)) != null }
            app.tap(tags.rvAllTags.row(app.controller.get().getString(StringResources.add_new_tag))!!)
            ShadowDialog.getLatestDialog().findViewById<CommonEditText>(ResourceIds.edit_text)!!.setText("Work")
            // The edit text and the confirm button both come from the newest dialog, the one the
            // add-new-tag tap opened.
            app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tv_confirm)!!)
            app.idle { tags.rvAllTags.row("Work") != null }
            app.tap(tags.rvAllTags.row("Work")!!)
            // Clears old toasts so the wait matches the toast raised by confirming the tag.
            ShadowToast.reset()
            app.tap(tags.tvConfirm)
            app.idle { app.toast() == app.controller.get().getString(StringResources.success) }
            // Popping the tag screen returns to the profile, which is looked up again to read its
            // tag text.
            app.nav.popBackStack()
            val withTag = app.screen<BaseOtherUserInfoFragment>().bindings!!
            app.idle { withTag.tvTagName.text.toString() == "Work" }

            app.tap(withTag.titleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
            // The right title button opens a popup menu. Its blacklist entry opens the dialog
            // confirmed next.
            app.tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(ResourceIds.btn_blacklist)!!)
            app.confirm()
            // Waits on Mia's blacklist on the server, not on the screen.
            app.idle { ImServer.blacklist(me).isNotEmpty() }

            app.nav.navigate(ResourceIds.myBlackListFragment)
            val list = app.screen<MyBlackListFragment>().bindings!!
            // Waits for both the list data and a drawn row, because the delete button sits inside
            // the first drawn child.
            app.idle { list.recyclerView.items<BlackList>().isNotEmpty() && list.recyclerView.childCount > 0 }
            // The only entry must be Ann, compared as a Long because blackUserId is numeric while
            // the account id is a String.
            assertEquals(ann.toLong(), list.recyclerView.items<BlackList>().single().blackUserId)
            app.tap(list.recyclerView.getChildAt(0).findViewById<View>(ResourceIds.tv_delete)!!)
            app.confirm()
            app.idle { list.recyclerView.items<BlackList>().isEmpty() }
            // Once the screen list is empty, the server's list must be empty too, so the removal
            // reached the server.
            assertTrue(ImServer.blacklist(me).isEmpty())
        }
    }

    @Test
    fun remarkEditorStartsEmptyWithoutARemark() {
        val mia = Jobs.account("Mia")
        Jobs.friends(mia.id, Jobs.account("Ann").id)
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            val profile = app.openProfile("Ann").bindings!!
            app.idle { profile.tvName.text.toString() == "Ann" }
            app.tap(profile.tvRemarkName)
            val remark = app.screen<FriendRemarkFragment>().bindings!!
            // The field is compared with the empty string, so any prefilled text, Ann's name
            // included, fails.
            assertEquals("", remark.etRemarkName.getText())
        }
    }
}
