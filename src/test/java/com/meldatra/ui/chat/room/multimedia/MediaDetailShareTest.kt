/*
 * Sets up a chat in which Tess has sent Pia a known red PNG, opens that picture's detail and picks
 * a row of its share sheet, then checks the outcome of each of two rows. shareSheet does the whole
 * setup on the given AuthApp, and each test arranges what it needs on the Robolectric shadows
 * before calling it, then checks what the app handed to those shadows. Both tests compare against
 * the same png bytes, which the picture message is built from.
 */
package com.meldatra.ui.chat.room.multimedia

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.news.NewsFragment
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The media detail's share sheet: saving the picture to the device, or sharing it to an app. */
@RunWith(RobolectricTestRunner::class)
class MediaDetailShareTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * The exact bytes sent, later compared byte for byte with what the save writes.
     */
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** Tess sends Pia [png] as "red.png", opens it from the chat and taps the detail's Share, then the sheet's row [option]. */
    private fun AuthApp.shareSheet(option: Int) {
        val me = Jobs.account("Tess")
        val pia = Jobs.account("Pia")
        Jobs.friends(me.id, pia.id)
        signInAs(me.phone)
        // The message repository is taken from Koin after sign-in, so the send goes through the
        // app's own code as Tess.
        val messages = GlobalContext.get().get<IMessageRepository>()
        val file = File(context.cacheDir, "red.png").apply { writeBytes(png) }
        // The picture is sent from a cache file; the conversation id is looked up from Pia's id
        // with 0L as its second argument.
        runBlocking { messages.sendImageMessage(messages.getConversationID(pia.id.toLong(), 0L)!!, pia.id, "", file.path) }

        val list = screen<NewsFragment>().mBinding.rvNewsFragmentList
        await { list.row("Pia") != null }
        tap(list.row("Pia")!!)
        val room = screen<BaseChatFragment>()
        await { room.bindings?.etMessage?.isEnabled == true }
        val rv = room.binding.recyclerViewMessages
        // Index of the first message item in the adapter whose contentType is 102, or -1 while
        // there is none.
        fun picture() = room.chatAdapter.currentList.indexOfFirst { (it as? chatlist.ChatListItem.MessageItem)?.message?.contentType == 102 }
        // Waits until the message is both in the adapter and bound to a holder, since tapping
        // needs its content view.
        await { picture() >= 0 && rv.findViewHolderForAdapterPosition(picture()) != null }
        tap((rv.findViewHolderForAdapterPosition(picture()) as BaseSentMessageViewHolder).getContentView()!!)

        val detail = screen<MultimediaFileDetailFragment>()
        // The detail's pager must have a page before Share can act on it.
        await { (detail.bindings?.viewPage?.adapter?.itemCount ?: 0) > 0 }
        tap(detail.binding.ivShareExternally)
        // The sheet's rows exist only after the dialog has laid out its list.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.getChildAt(0) != null }
        val sheet = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The row is picked by its text, matched against the requested string resource; first
        // throws if no row matches.
        val row = (0 until sheet.childCount).first { (sheet.getChildAt(it) as TextView).text == context.getString(option) }
        // a list row is tapped through its list, which hands the click on
        tap(sheet.getChildAt(row))
        sheet.performItemClick(sheet.getChildAt(row), row, sheet.getItemIdAtPosition(row))
    }

    @Test
    fun theShareSheetSavesThePictureToTheDevice() = AuthApp().use { app ->
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val resolver = shadowOf(context.contentResolver)
        // With the insert counter at 0, the app's first MediaStore insert is expected at the …/1
        // URI registered below, so the saved bytes end up in saved.
        resolver.setNextDatabaseIdForInserts(0)
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)

        app.shareSheet(StringResources.save)
        // The toast confirms the save with the folder name passed as the string's argument.
        app.await { app.toast() == context.getString(StringResources.save_success_to_pictures_folder, "ExampleApp") }
        assertArrayEquals(png, saved.toByteArray())
    }

    @Test
    fun sharedToAnAppThePictureGoesAsAFileNamedAfterIt() = AuthApp().use { app ->
        app.shareSheet(StringResources.share_to)
        val activity = shadowOf(app.controller.get())
        app.await { activity.peekNextStartedActivity() != null }
        // The started activity is a chooser; the share intent sits inside it under EXTRA_INTENT,
        // with the picture's Uri under EXTRA_STREAM.
        val shared = activity.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val stream = shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // the file keeps its extension, so a receiver reading its type gets the picture's
        assertEquals("red.png", stream.lastPathSegment)
        assertEquals("image/png", context.contentResolver.getType(stream))
        assertTrue(shared.type!!.startsWith("image/"))
    }
}
