package com.meldatra.ui.chat.room

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.graphics.ColorUtils
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.room.viewholder.content.audio.AudioReceivedViewHolder
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.signInAs
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.SoundElem
import localserver.ImServer
import localserver.send
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * Room jobs done with picture buttons, from the app's start: the recording bar's Delete and Send, the scroll-to-newest
 * button (each shows its word on its shape, as the user sees it drawn), a voice bubble's play button.
 */
@RunWith(RobolectricTestRunner::class)
class RoomPictureButtonsJobsTest {

    private val me = Jobs.account("Mia")
    private val pia = Jobs.account("Pia")

    init {
        Jobs.friends(me.id, pia.id)
    }

    /** The two commonest colours drawn in the middle third of [this] button (inside its shape's corners), the shape's first; a word on it makes the second. */
    private fun View.shapeAndWord(): List<Int> {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
        val pixels = (width / 3 until width * 2 / 3).flatMap { x -> (height / 3 until height * 2 / 3).map { y -> bitmap.getPixel(x, y) } }
        return pixels.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { it.key }.take(2)
    }

    /** [this] button shows a word readable on its shape: a second colour that stands out from the shape's. */
    private fun View.assertShowsAWord() {
        val colours = shapeAndWord()
        val (shape, word) = colours.first() to colours.last()
        assertTrue("word on ${resources.getResourceEntryName(id)}", ColorUtils.calculateContrast(word, shape) >= 3.0)
    }

    @Test
    fun theRecordingBarShowsDeleteAndSendApartAndSendEndsTheRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        AuthApp().use { app ->
            app.signInAs(me.phone)
            val b = app.openChat("Pia").bindings!!
            app.tap(b.ivMicrophone)
            app.await { b.includeAudioBar.tvTime.text.toString() == "00:01" }
            b.includeAudioBar.ivTrash.assertShowsAWord()
            b.includeAudioBar.ivSendAudio.assertShowsAWord()
            assertNotEquals(b.includeAudioBar.ivTrash.shapeAndWord().first(), b.includeAudioBar.ivSendAudio.shapeAndWord().first())
            // the host's recorder writes no sound, so the app sends nothing and says the recording is too short
            app.tap(b.includeAudioBar.ivSendAudio)
            app.await { !b.includeAudioBar.root.isShown && b.clBottomBar.isShown }
        }
    }

    @Test
    fun theScrollToNewestButtonShowsItsWordAndBringsTheNewestMessageBack() {
        repeat(30) { Jobs.text(pia.id, "message $it", to = me.id) }
        AuthApp().use { app ->
            app.signInAs(me.phone)
            val room = app.openChat("Pia")
            val list = room.bindings!!.recyclerViewMessages
            app.await { room.chatAdapter.itemCount >= 30 }
            list.scrollToPosition(0)
            val button = room.bindings!!.fabScrollToBottom
            app.await { button.isShown }
            button.assertShowsAWord()
            app.tap(button)
            app.await { !list.canScrollVertically(1) && !button.isShown }
        }
    }

    @Test
    fun whileOneVoiceLoadsEveryOtherVoiceBubbleShowsItsPlayButton() {
        // the voices are still downloading: none gets ready to play
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, -1) }
        repeat(40) { n ->
            ImServer.send(pia.id, Message().apply {
                clientMsgID = "v$n-" + System.nanoTime(); createTime = System.currentTimeMillis(); contentType = 103; sendID = pia.id
                soundElem = SoundElem().apply { sourceUrl = "https://files.example/voice$n.m4a"; duration = 3 }
            }, me.id, null)
        }
        AuthApp().use { app ->
            app.signInAs(me.phone)
            val room = app.openChat("Pia")
            val list = room.bindings!!.recyclerViewMessages
            fun voices() = (0 until list.childCount).mapNotNull { list.getChildViewHolder(list.getChildAt(it)) as? AudioReceivedViewHolder }
            app.await { voices().isNotEmpty() }
            val tapped = voices().last()
            val loading = tapped.message!!.clientMsgID
            app.tap(tapped.itemView.findViewById<View>(ResourceIds.iv_other_status)!!)
            app.await { tapped.itemView.findViewById<View>(ResourceIds.lottieView)!!.isShown }
            // scrolled up, the bubbles' rows are used again for older voices
            repeat(60) {
                list.scrollBy(0, -list.height / 4)
                app.idle()
                voices().filter { it.message?.clientMsgID != loading }.forEach {
                    assertTrue("play button of ${it.message?.clientMsgID}", it.itemView.findViewById<View>(ResourceIds.iv_other_status)!!.isShown)
                }
            }
        }
    }
}
