package com.meldatra.ui.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.start
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import io.openim.android.sdk.models.GroupInfo
import java.io.File
import localserver.ImServer
import localserver.createGroup
import localserver.groupConversationID
import localserver.history
import localserver.singleConversationID
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Sharing from another app: a picture (ACTION_SEND) and two files (ACTION_SEND_MULTIPLE) reach a picked friend and group. */
@RunWith(RobolectricTestRunner::class)
class ShareFromAppJobsTest {

    private val context = RuntimeEnvironment.getApplication()

    /** A file another app offers (a file Uri: the FileProvider keeps its first test's folder for the tests after it). */
    private fun offered(name: String, write: (File) -> Unit): Uri = Uri.fromFile(File(context.cacheDir, name).also(write))

    @Test
    fun sharedPictureAndFilesReachAPickedFriendAndGroup() {
        val mia = Jobs.account("Mia")
        val bob = Jobs.account("Bob").id
        val cara = Jobs.account("Cara").id
        Jobs.friends(mia.id, bob); Jobs.friends(mia.id, cara)
        val group = ImServer.createGroup(mia.id, listOf(cara), null, GroupInfo().apply { groupName = "Hikers" }, null).groupID
        val picture = offered("view.png") { f -> f.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val notes = offered("notes.txt") { it.writeText("bring water") }
        val plan = offered("plan.txt") { it.writeText("start at 8") }
        val received = { id: String, conv: String -> ImServer.history(id, conv, null, 20).messageList.orEmpty().map { it.contentType } }

        AuthApp().use { app ->
            app.signInAs(mia.phone)
            val sends = listOf(
                Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture) to listOf(102),
                Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(notes, plan)) to listOf(102, 105, 105),
            )
            for ((intent, expected) in sends) {
                // the other app starts the launcher activity with its files; signed in, the share screen opens
                app.start(intent.setClassName(context, "com.meldatra.app.MainActivity"))
                val screen = app.screen<UnifiedShareFragment>()
                val share = screen.bindings!!
                share.tabLayout.getTabAt(1)!!.select()
                app.await { share.rvContacts.row("Bob") != null }
                app.tap(share.rvContacts.row("Bob")!!)
                share.tabLayout.getTabAt(2)!!.select()
                app.await { share.rvGroups.row("Hikers") != null }
                app.tap(share.rvGroups.row("Hikers")!!)
                app.idle { screen.viewModel.selectedTargets.value.orEmpty().size == 2 }
                // every pick shows in the selected bar with its remove button on screen; one is taken back there and picked again
                app.await { listOf("Bob", "Hikers").all { share.rvSelectedTargets.row(it) != null } }
                for (name in listOf("Bob", "Hikers")) assertTrue(name, share.rvSelectedTargets.row(name)!!.findViewById<View>(ResourceIds.iv_cancel)!!.getGlobalVisibleRect(Rect()))
                app.tap(share.rvSelectedTargets.row("Hikers")!!.findViewById(ResourceIds.iv_cancel)!!)
                app.idle { screen.viewModel.selectedTargets.value.orEmpty().size == 1 }
                // the group list redraws Hikers unpicked (its diff runs in the background, then a new row view fades in)
                app.await {
                    (share.rvGroups.adapter as ShareTargetAdapter).currentList.none { it.selected } &&
                        share.rvGroups.run { !hasPendingAdapterUpdates() && !isLayoutRequested && !isAnimating }
                }
                app.tap(share.rvGroups.row("Hikers")!!)
                app.idle { screen.viewModel.selectedTargets.value.orEmpty().size == 2 }
                app.tap(share.viewTitleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
                app.tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.tvConfirm)!!)
                app.await {
                    received(bob, singleConversationID(mia.id, bob)).filter { it != 1201 } == expected &&
                        received(cara, groupConversationID(group)).filter { it == 102 || it == 105 } == expected
                }
            }
        }
    }
}
