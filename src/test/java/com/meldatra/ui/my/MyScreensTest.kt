/*
 * Walks the My tab's screens. Each test signs in a fresh account named Tess through onMyTab or
 * personalInfo, taps through one screen, and checks the result on the local server
 * (BusinessAccounts, ImServer), on the clipboard, in the cache dir or in the toast. The shared me
 * field is set inside onMyTab, so user() works only after one of those helpers has run. Favourites
 * are written straight into ICollectRepository with runBlocking before My collection is opened.
 * Picture flows answer the picker with a generated PNG, run UCropActivity, and hand its result
 * back to the activity.
 */
package com.meldatra.ui.my

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMyBinding
import com.meldatra.sdk.databinding.FragmentPersonalInfoBinding
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.common.ChooseCameraPhotosBottomSheet
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.collect.CollectDetailFragment
import com.meldatra.ui.my.collect.MyCollectFragment
import com.meldatra.ui.my.common.SettingCommonFragment
import com.meldatra.ui.my.personalInfo.PersonalInfoFragment
import com.meldatra.ui.my.personalInfo.myqrcode.MyQRCodeFragment
import com.meldatra.ui.my.personalInfo.nickname.NickNameFragment
import com.meldatra.ui.my.personalInfo.signature.SignatureFragment
import com.meldatra.ui.share.UnifiedShareFragment
import com.yalantis.ucrop.UCropActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import localserver.BusinessAccounts
import localserver.ImServer
import localserver.history
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs of the "My" tab, from the app's start: signed in through the sign-in screen, then by taps on the tab's screens. */
@RunWith(RobolectricTestRunner::class)
class MyScreensTest {

    /**
     * The application context serves the cache dir, the clipboard, string lookups and the popup
     * shadow.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Assigned only in onMyTab; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var me: Jobs.Account

    /**
     * Looks up the server's record on every call, so idle conditions see later changes; getValue
     * throws if the id is unknown.
     */
    private fun user() = BusinessAccounts.users.getValue(me.id)

    /**
     * friends are account ids, linked to the new account before sign-in so they show up in contact
     * lists.
     */
    private fun AuthApp.onMyTab(vararg friends: String): FragmentMyBinding {
        me = Jobs.account("Tess")
        friends.forEach { Jobs.friends(me.id, it) }
        signInAs(me.phone)
        tab(ResourceIds.myFragment)
        return screen<MyFragment>().bindings!!
    }

    /** My → the edit icon beside the name. */
    private fun AuthApp.personalInfo(): FragmentPersonalInfoBinding {
        // personalInfo signs in by itself, so tests that use it never call onMyTab first.
        tap(onMyTab().ivEdit)
        return screen<PersonalInfoFragment>().bindings!!
    }

    /** Taps the primary button of the dialog on top. */
    private fun AuthApp.confirmDialog() {
        // getLatestDialog can return an older dialog or null until the new one is showing, so the
        // tap waits for it.
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.tvConfirm)!!)
    }

    @Test
    fun changedNicknameIsSavedOnTheServer() = AuthApp().use { app ->
        app.tap(app.personalInfo().tvNickName)
        val b = app.screen<NickNameFragment>().bindings!!
        // setText only fills the field; the change reaches the server through the submit tap.
        b.etNickName.setText("Nova")
        app.tap(b.btSubmit)
        // The save is checked on the server record rather than on the screen.
        app.idle { user().nickname == "Nova" }
    }

    @Test
    fun changedSignatureIsSavedOnTheServer() = AuthApp().use { app ->
        app.tap(app.personalInfo().tvSignName)
        val b = app.screen<SignatureFragment>().bindings!!
        b.etSignature.setText("Back at nine")
        app.tap(b.btSubmit)
        app.idle { user().signature == "Back at nine" }
    }

    @Test
    fun pickedAvatarIsCroppedAndUploaded() = AuthApp().use { app ->
        app.tap(app.personalInfo().clAvatar)
        val sheet = app.screen<ChooseCameraPhotosBottomSheet>()
        // The first choice in the sheet starts an activity for result; that request is answered
        // below with a file.
        app.tap(sheet.requireView().findViewById(ResourceIds.btn_choose_item_one)!!)
        val activity = shadowOf(app.controller.get())
        val picked = File(context.cacheDir, "face.png")
        // A real 80x60 PNG is written so the crop step has an image to decode.
        picked.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result is delivered for the same intent the activity started, which is how the
        // shadow routes it to the waiting caller.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropIntent = activity.nextStartedActivityForResult.intent
        // The crop intent exists only after the pick result arrives; UCropActivity is set up with
        // it and its result code and intent are handed back.
        val crop = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get())
        activity.receiveResult(cropIntent, crop.resultCode, crop.resultIntent)
        // the toast follows the server's answer
        app.idle { app.toast() == context.getString(StringResources.avatar_updated) }
        // A faceURL starting with "http" shows that the server stored an uploaded address.
        assertTrue(user().faceURL.startsWith("http"))
    }

    @Test
    fun copyPutsTheChatIdOnTheClipboard() = AuthApp().use { app ->
        val info = app.personalInfo()
        // The id text fills asynchronously; copying earlier would put empty text on the clipboard.
        app.idle { info.tvId.text.isNotEmpty() }
        app.tap(info.tvCopyId)
        val clipboard = context.getSystemService(android.content.ClipboardManager::class.java)!!
        assertEquals(user().virtualId, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(context.getString(StringResources.copy_short_success), app.toast())
    }

    @Test
    fun signOutAsksThenReturnsToTheSignInScreen() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvLogout)
        // The cast fails if the newest dialog is not an appcompat AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        app.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        // online, the server revokes the account's token
        app.idle { !VChatCore.isLogin() && BusinessAccounts.userForToken(me.chatToken) == null }
        app.screen<LoginFragment>()
        // The trailing Unit makes use, and so the expression-bodied test, return Unit, as JUnit
        // needs a void test method.
        Unit
    }

    @Test
    fun deletingTheAccountAsksTwiceThenSignsOut() = AuthApp().use { app ->
        app.tap(app.personalInfo().tvDeleteAccount)
        app.confirmDialog()
        // Each confirmDialog waits for its own dialog, so the second call acts on the second
        // question.
        app.confirmDialog()
        // A non-null deletion on the server record and a signed-out client together show the
        // delete went through.
        app.idle { user().deletion != null && !VChatCore.isLogin() }
        app.screen<LoginFragment>()
        Unit
    }

    @Test
    fun myQrCodeIsSavedAndSentToAFriend() = AuthApp().use { app ->
        val ann = Jobs.account("Ann").id
        // Ann's id is linked as a friend so she is listed in the share screen's contacts.
        app.tap(app.onMyTab(ann).ivQrCode)
        val b = app.screen<MyQRCodeFragment>().bindings!!
        app.idle { b.ivQrCode.drawable != null }
        app.tap(b.ivSave)
        app.idle { app.toast() == context.getString(StringResources.save_success) }
        app.tap(b.ivShareToFriend)
        val share = app.screen<UnifiedShareFragment>().bindings!!
        // The contacts list rvContacts is reached through tab index 1.
        app.tap(share.tabLayout.getTabAt(1)!!.view)
        app.await { share.rvContacts.row("Ann") != null }
        app.tap(share.rvContacts.row("Ann")!!)
        // The send action is tapped only after the selection shows exactly one target.
        app.idle { share.rvSelectedTargets.adapter!!.itemCount == 1 }
        app.tap(share.viewTitleBar.findViewById(ResourceIds.fl_title_right_container)!!)
        app.confirmDialog()
        // Ann gets the code as a picture from Tess
        app.idle { ImServer.history(ann, singleConversationID(me.id, ann), null, 10).messageList.orEmpty().any { it.sendID == me.id && it.pictureElem != null } }
    }

    @Test
    fun clearCacheEmptiesTheCacheDirs() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvGeneral)
        val setting = app.screen<SettingCommonFragment>()
        // A 4096-byte file is put in cacheDir so the clear has something to delete.
        val junk = File(context.cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        app.tap(setting.bindings!!.cfbClearCache)
        app.confirmDialog()
        app.idle { app.toast() == context.getString(StringResources.clear_success) }
        assertEquals(false, junk.exists())
    }

    /** Two favourites of one chat and day, as the chat's "favourite" action saves text messages. */
    private fun AuthApp.favourites(vararg friends: String): () -> RecyclerView {
        val my = onMyTab(*friends)
        runBlocking {
            val repository = GlobalContext.get().get<ICollectRepository>()
            // Both calls share every argument except the text, so the two favourites fall in one
            // chat and day group.
            for (text in listOf("Meet at 8", "Bring the keys")) repository.addCollect(101, "{\"content\":\"$text\"}", "si_ben", 1, "Ben", "ben", "Ben")
        }
        tap(my.tvMyCollect)
        val groups = screen<MyCollectFragment>().bindings!!.recyclerView
        idle { groups.childCount > 0 }
        // Returns a lookup instead of the view so callers find the inner list again after it is
        // rebuilt; it reads rv_collects from the first group.
        return { (groups.getChildAt(0) as ViewGroup).findViewById(ResourceIds.rv_collects)!! }
    }

    @Test
    fun aDaysFavouritesAllShowAndOpenInTheDetail() = AuthApp().use { app ->
        val items = app.favourites()()
        app.idle { items.childCount == 2 }
        // the day's list shows both side by side, each whole inside it
        items.forEach { assertNotNull(it.takeIf { v -> v.isShown && v.width > 0 && v.right <= items.width }) }
        app.tap(items.getChildAt(0))
        val detail = app.screen<CollectDetailFragment>()
        // The detail's pager must hold both favourites of the tapped group.
        app.idle { detail.bindings?.viewPager?.adapter?.itemCount == 2 }
        assertEquals("Ben", detail.bindings!!.tvTitle.text.toString())
    }

    @Test
    fun aFavouriteIsDeletedFromItsMoreMenu() = AuthApp().use { app ->
        val items = app.favourites()
        // items() is called again in each condition because the group list is rebuilt.
        app.idle { items().childCount == 2 }
        app.tap(items().getChildAt(0).findViewById(ResourceIds.iv_more)!!)
        // The more menu is a PopupWindow, found through the application's shadow.
        val popup = shadowOf(context).latestPopupWindow!!
        app.tap(popup.contentView.findViewById(ResourceIds.tv_delete)!!)
        app.confirmDialog()
        // the delete regroups the list while the stand-in's change reloads it: the day's group is briefly gone
        app.idle { runCatching { items().childCount == 1 && items().getChildAt(0).isVisible }.getOrDefault(false) }
    }

    @Test
    fun aFavouriteIsForwardedFromItsDetailToAFriend() = AuthApp().use { app ->
        val ann = Jobs.account("Ann").id
        val items = app.favourites(ann)
        app.idle { items().childCount == 2 }
        app.tap(items().getChildAt(0))
        val detail = app.screen<CollectDetailFragment>().bindings!!
        app.idle { detail.btnForward.isShown }
        app.tap(detail.btnForward)
        val share = app.screen<UnifiedShareFragment>().bindings!!
        app.tap(share.tabLayout.getTabAt(1)!!.view)
        app.await { share.rvContacts.row("Ann") != null }
        app.tap(share.rvContacts.row("Ann")!!)
        app.idle { share.rvSelectedTargets.adapter!!.itemCount == 1 }
        app.tap(share.viewTitleBar.findViewById(ResourceIds.fl_title_right_container)!!)
        app.confirmDialog()
        // Either of the two seeded texts counts, sent by Tess into her conversation with Ann.
        app.idle { ImServer.history(ann, singleConversationID(me.id, ann), null, 10).messageList.orEmpty().any { it.sendID == me.id && it.textElem?.content in listOf("Meet at 8", "Bring the keys") } }
    }

    @Test
    fun scrollingToTheEndOfTheFavouritesLoadsTheNextPageWhereTheListStands() = AuthApp().use { app ->
        val my = app.onMyTab()
        runBlocking {
            val repository = GlobalContext.get().get<ICollectRepository>()
            // one favourite from each of 30 chats: 30 groups, of which a page shows 20
            for (i in 1..30) repository.addCollect(101, "{\"content\":\"Note $i\"}", "si_$i", 1, "Chat $i", "ben", "Ben")
        }
        app.tap(my.tvMyCollect)
        val groups = app.screen<MyCollectFragment>().bindings!!.recyclerView
        // The first page holds 20 of the 30 groups.
        app.idle { groups.adapter!!.itemCount == 20 }
        // Scrolling far past the end reaches the last row, which should load the next page.
        groups.scrollBy(0, 100_000)
        app.idle { groups.adapter!!.itemCount == 30 }
        app.idle()
        // A first visible position above 0 shows the list kept its place instead of jumping back
        // to the top.
        assertTrue((groups.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0)
    }

    @Test
    fun aFavouriteFileNoAppCanViewStaysOnItsDetailWhenMoreIsTapped() = AuthApp().use { app ->
        val my = app.onMyTab()
        runBlocking {
            GlobalContext.get().get<ICollectRepository>().addCollect(105, "{\"sourceUrl\":\"https://files.example/report.zip\",\"fileName\":\"report.zip\",\"fileSize\":100}", "si_ben", 1, "Ben", "ben", "Ben")
        }
        app.tap(my.tvMyCollect)
        val groups = app.screen<MyCollectFragment>().bindings!!.recyclerView
        app.idle { groups.childCount > 0 }
        // Opens the first item of the first group.
        app.tap((groups.getChildAt(0) as ViewGroup).findViewById<RecyclerView>(ResourceIds.rv_collects)!!.getChildAt(0))
        val detail = app.screen<CollectDetailFragment>()
        // The view is looked up again on each call, and takeIf returns null until tv_more is
        // shown.
        val more = { detail.view?.findViewById<View>(ResourceIds.tv_more)?.takeIf { it.isShown } }
        app.idle { more() != null }
        // no installed app views a zip file
        shadowOf(context).checkActivities(true)
        app.tap(more()!!)
        app.idle()
        // top() must still be the detail after the failed view attempt.
        assertTrue(app.top() is CollectDetailFragment)
    }

    /**
     * Visits only the children the RecyclerView currently has attached.
     */
    private fun RecyclerView.forEach(check: (View) -> Unit) = (0 until childCount).forEach { check(getChildAt(it)) }
}
