/*
 * Runs the sticker settings screen end to end. A small PNG is written to app storage, and the
 * screen is reached through My and chat settings. The image picker's answer is fed back through
 * the Robolectric activity shadow. The list's first child is the add tile, so one child means no
 * stickers and two means one. The adapter's getSelectedStickerIds serves as the sticker list.
 */
package com.meldatra.ui.sticker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.MyFragment
import com.meldatra.ui.my.chatsetting.SettingChatFragment
import com.meldatra.ui.my.chatsetting.sticker.StickerAdapter
import com.meldatra.ui.my.chatsetting.sticker.StickerFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stickers: one added from a picked image file is listed, then deleted from the list. */
@RunWith(RobolectricTestRunner::class)
class StickerTest {

    @Test
    fun addAStickerFromAFileThenDeleteIt() {
        val png = File(RuntimeEnvironment.getApplication().filesDir, "kiwi.png").apply {
            // Writes a fixed, valid image from Base64; the flag 0 is Base64.DEFAULT.
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0))
        }
        AuthApp().use { app ->
            app.signInAs(Jobs.account("Mia").phone)
            app.tab(ResourceIds.myFragment)
            app.tap(app.screen<MyFragment>().bindings!!.tvChatSettings)
            app.tap(app.screen<SettingChatFragment>().bindings!!.cfbMySticker)
            val screen = app.screen<StickerFragment>().bindings!!
            val stickers = { (screen.rvStickers.adapter as StickerAdapter).getSelectedStickerIds() }
            // Before any sticker exists, only the add tile is drawn.
            app.idle { screen.rvStickers.childCount == 1 }
            app.tap(screen.rvStickers.getChildAt(0))
            val activity = shadowOf(app.controller.get())
            // Tapping the add tile started the picker for a result. Its intent is answered with
            // the file's Uri as the picked image.
            val picker = activity.nextStartedActivityForResult.intent
            activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
            // Both the adapter's ids and the drawn children must grow, with the new sticker drawn
            // after the add tile.
            app.idle { stickers().size == 1 && screen.rvStickers.childCount == 2 }
            assertEquals(app.controller.get().getString(StringResources.add_success), app.toast())

            // Child 1 is the sticker just added. The title bar's right button is tapped first so
            // that the tap on child 1 picks it for the delete button.
            app.tap(screen.viewTitleBar.findViewById(ResourceIds.fl_title_right_container)!!)
            app.tap(screen.rvStickers.getChildAt(1))
            app.tap(screen.btnDelete)
            app.idle { stickers().isEmpty() }
            app.idle { app.toast() == app.controller.get().getString(StringResources.delete_success) }
        }
    }
}
