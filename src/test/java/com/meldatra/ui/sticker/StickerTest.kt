package com.meldatra.ui.sticker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.signInAs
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
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0))
        }
        AuthApp().use { app ->
            app.signInAs(Jobs.account("Mia").phone)
            app.nav.navigate(ResourceIds.stickerFragment)
            val screen = app.screen<StickerFragment>().bindings!!
            val stickers = { (screen.rvStickers.adapter as StickerAdapter).getSelectedStickerIds() }
            app.idle { screen.rvStickers.childCount == 1 }
            screen.rvStickers.getChildAt(0).performClick()
            val activity = shadowOf(app.controller.get())
            val picker = activity.nextStartedActivityForResult.intent
            activity.receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
            app.idle { stickers().size == 1 && screen.rvStickers.childCount == 2 }
            assertEquals(app.controller.get().getString(StringResources.add_success), app.toast())

            screen.viewTitleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!.performClick()
            screen.rvStickers.getChildAt(1).performClick()
            screen.btnDelete.performClick()
            app.idle { stickers().isEmpty() }
            app.idle { app.toast() == app.controller.get().getString(StringResources.delete_success) }
        }
    }
}
