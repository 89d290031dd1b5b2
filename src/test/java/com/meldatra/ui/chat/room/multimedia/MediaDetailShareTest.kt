package com.meldatra.ui.chat.room.multimedia

import android.Manifest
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
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The media detail's share sheet offers saving the picture to the device. */
@RunWith(RobolectricTestRunner::class)
class MediaDetailShareTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theShareSheetSavesThePictureToTheDevice() {
        val me = Jobs.account("Tess")
        val pia = Jobs.account("Pia")
        Jobs.friends(me.id, pia.id)
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        AuthApp().use { app ->
            app.signInAs(me.phone)
            val messages = GlobalContext.get().get<IMessageRepository>()
            val file = File(context.cacheDir, "red.png").apply { writeBytes(png) }
            runBlocking { messages.sendImageMessage(messages.getConversationID(pia.id.toLong(), 0L)!!, pia.id, "", file.path) }

            val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
            app.await { list.row("Pia") != null }
            app.tap(list.row("Pia")!!)
            val room = app.screen<BaseChatFragment>()
            app.await { room.bindings?.etMessage?.isEnabled == true }
            val rv = room.binding.recyclerViewMessages
            fun picture() = room.chatAdapter.currentList.indexOfFirst { (it as? chatlist.ChatListItem.MessageItem)?.message?.contentType == 102 }
            app.await { picture() >= 0 && rv.findViewHolderForAdapterPosition(picture()) != null }
            app.tap((rv.findViewHolderForAdapterPosition(picture()) as BaseSentMessageViewHolder).getContentView()!!)

            val detail = app.screen<MultimediaFileDetailFragment>()
            app.await { (detail.bindings?.viewPage?.adapter?.itemCount ?: 0) > 0 }
            shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            val resolver = shadowOf(context.contentResolver)
            resolver.setNextDatabaseIdForInserts(0)
            val saved = ByteArrayOutputStream()
            resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)

            app.tap(detail.binding.ivShareExternally)
            app.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.getChildAt(0) != null }
            val sheet = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            val save = (0 until sheet.childCount).first { (sheet.getChildAt(it) as TextView).text == context.getString(StringResources.save) }
            // a list row is tapped through its list, which hands the click on
            app.tap(sheet.getChildAt(save))
            sheet.performItemClick(sheet.getChildAt(save), save, sheet.getItemIdAtPosition(save))
            app.await { app.toast() == context.getString(StringResources.save_success_to_pictures_folder, "ExampleApp") }
            assertArrayEquals(png, saved.toByteArray())
        }
    }
}
