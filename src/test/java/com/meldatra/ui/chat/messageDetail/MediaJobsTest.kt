/*
 * Drives the signed-in app under Robolectric with native graphics, so pixels drawn and read back
 * are real, and checks media screens as a user meets them: a sent picture's detail view, saving
 * that picture through the content resolver, a file message's detail page, and the QR code page
 * with its share action. Each test starts from signedIn() or a bare AuthApp closed by use. It then
 * sends media through the repository taken from the Koin GlobalContext, reaches the screen by
 * navigation or a tap, and waits with idle or await before every assertion.
 */
package com.meldatra.ui.chat.messageDetail

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import chatlist.ChatListItem
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.chat.room.multimedia.MultimediaFileDetailFragment
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.my.personalInfo.myqrcode.MyQRCodeFragment
import com.meldatra.ui.my.personalInfo.myqrcode.MyQRCodeFragmentArgs
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Media jobs from the signed-in app: a picture's detail (PhotoView), saving it to the device, a file's detail page, showing and sharing my QR code. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaJobsTest {

    /**
     * Its cacheDir holds the files these tests send, and its shadow takes the permission grants.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** A started app, signed in through its sign-in screen. */
    private fun signedIn(): AuthApp {
        // The password given here is typed into the login form below, so the two strings must stay
        // equal.
        val phone = AuthApp.account("s3cret!")
        return AuthApp().apply {
            val b = screen<LoginFragment>().bindings!!
            type(b.etPhone, phone)
            type(b.pivPwd, "s3cret!")
            // awaitMainShell blocks until the main shell is up, so callers can navigate straight
            // away.
            tap(b.lbvLogin)
            awaitMainShell()
        }
    }

    /** A 40x30 red PNG sent to Ben through the app's message repository, then its detail screen. */
    private fun AuthApp.pictureDetail(png: ByteArray): MessageDetailFragment {
        // An all-digit id that toLong can parse: the remainder of nanoTime by 1e9 with an 8
        // appended, e.g. 678901234 gives "6789012348".
        val ben = "${System.nanoTime() % 1_000_000_000L}8"
        ImServer.registerUser(ben, "Ben", "")
        // sendImageMessage takes a path, so the bytes go to a file first; each call overwrites the
        // same red.png.
        val file = File(context.cacheDir, "red.png").apply { writeBytes(png) }
        val messages = GlobalContext.get().get<IMessageRepository>()
        val sent: ChatMessageEntity = runBlocking {
            // The !! fails the test if no conversation id is found; runBlocking waits for the sent
            // entity, which the detail screen takes as its argument.
            messages.sendImageMessage(messages.getConversationID(ben.toLong(), 0L)!!, ben, "", file.path)
        }
        nav.navigate(ResourceIds.messageDetailFragment, MessageDetailFragmentArgs(extraRoomName = "Ben", extraChatMessage = sent).toBundle())
        return screen()
    }

    /**
     * PNG is lossless and ignores the quality value, so these bytes can be compared exactly with
     * what the save writes.
     */
    private fun redPng(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Test
    fun pictureDetailShowsThePictureAndATapCloses() = signedIn().use { app ->
        val photo = app.pictureDetail(redPng()).bindings!!.ivContent
        // Only a bitmap 40 pixels wide, the sent picture's width, passes, so a placeholder does
        // not; (20, 15) is its centre.
        app.idle { (photo.drawable as? BitmapDrawable)?.bitmap?.width == 40 }
        assertEquals(Color.RED, photo.drawable.toBitmap().getPixel(20, 15))

        // A down and an up 50 ms apart at the same point make a single tap without movement.
        val x = photo.width / 2f; val y = photo.height / 2f; val t = SystemClock.uptimeMillis()
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Advancing the main looper 500 ms runs callbacks the tap posted with a delay before the
        // check that the screen returned to the news list.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        app.idle { app.nav.currentDestination?.id == ResourceIds.newsFragment }
    }

    @Test
    fun savingThePictureWritesItsBytesToTheDevice() = signedIn().use { app ->
        val png = redPng()
        val screen = app.pictureDetail(png)
        // The media permissions are granted before the save tap so saving is not held at a
        // permission request.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val resolver = shadowOf(screen.requireContext().contentResolver)
        // With the insert id reset, the saved image is expected at id 1 under the images URI,
        // where the output stream is registered to capture it.
        resolver.setNextDatabaseIdForInserts(0)
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)

        app.tap(screen.bindings!!.btnSave)
        // The toast is awaited first because the write may finish later; the saved bytes must then
        // equal the PNG exactly.
        app.idle { app.toast() == context.getString(StringResources.save_success) }
        assertArrayEquals(png, saved.toByteArray())
    }

    @Test
    fun aFileOpenedFromItsBubbleShowsItsNameReadably() = AuthApp().use { app ->
        val me = Jobs.account("Tess")
        val pia = Jobs.account("Pia")
        Jobs.friends(me.id, pia.id)
        app.signInAs(me.phone)
        // A 100-byte file holding bytes 0 to 99; the detail page is expected to show the name
        // passed as the last argument of sendFileMessage.
        val file = File(context.cacheDir, "report.zip").apply { writeBytes(ByteArray(100) { it.toByte() }) }
        val messages = GlobalContext.get().get<IMessageRepository>()
        runBlocking { messages.sendFileMessage(messages.getConversationID(pia.id.toLong(), 0L)!!, pia.id, "", file.path, "report.zip") }
        val room = app.openChat("Pia")
        val list = room.binding.recyclerViewMessages
        // Recomputed on each call because the list changes while the room loads; it is -1 until a
        // message item of content type 105 appears.
        fun bubble() = room.chatAdapter.currentList.indexOfFirst { (it as? ChatListItem.MessageItem)?.message?.contentType == 105 }
        // The item must also be bound to a view holder, which happens only once its row is laid
        // out.
        app.await { bubble() >= 0 && list.findViewHolderForAdapterPosition(bubble()) != null }
        app.tap((list.findViewHolderForAdapterPosition(bubble()) as BaseSentMessageViewHolder).getContentView()!!)

        val detail = app.screen<MultimediaFileDetailFragment>()
        val name = { detail.view?.findViewById<TextView>(ResourceIds.tv_file_name) }
        // The name view is looked up on every check, since the detail view may not exist yet, and
        // it must be shown, not only hold the text.
        app.await { name()?.isShown == true && name()!!.text.toString() == "report.zip" }
        val page = (detail.binding.clAll.background as ColorDrawable).color
        // 4.5 is the WCAG minimum contrast for normal text; the cast requires the page background
        // to be a plain colour.
        assertTrue(ColorUtils.calculateContrast(name()!!.currentTextColor, page) >= 4.5)
    }

    @Test
    fun myQrCodeShowsMyCodeAndShares() = signedIn().use { app ->
        val expected = runBlocking { GlobalContext.get().get<ChatServerRepository>().qrGenerate("u").first() }.data!!.qrContent
        app.nav.navigate(ResourceIds.myQRCodeFragment, MyQRCodeFragmentArgs(nickName = "Tess").toBundle())
        val qr = app.screen<MyQRCodeFragment>().bindings!!.ivQrCode
        app.idle { qr.drawable != null }
        val bitmap = qr.drawable.toBitmap()
        // getPixels copies the drawn code row by row into one ARGB int per pixel, the form
        // RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Decoding the drawn pixels checks what is on screen, not only the string handed to the
        // view.
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(expected, read.text)

        app.tap(app.screen<MyQRCodeFragment>().bindings!!.viewTitleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
        val activity = shadowOf(app.controller.get())
        app.idle { activity.peekNextStartedActivity() != null }
        // The share is wrapped, as a chooser does, so the stream is read from the inner intent
        // under EXTRA_INTENT; its URI must come from the app's file provider authority.
        val shared = activity.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.meldatra.app.fileProvider", shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)
    }
}
