/*
 * Compares what a plain member and a Business account see: the My tab's business term row, the
 * chat-setting tools, and the burn-after-reading option in a friend's chat details. Both paths go
 * through myTab, which reads tier-dependent views only after IBusinessAccountRepository reports
 * Enabled. One test registers a new account through the sign-in screen. The other creates an
 * account and marks it Business with Jobs.business before sign-in. The Business test also switches
 * burn after reading on and checks the pair's conversation on ImServer.
 */
package com.meldatra.ui.my

import android.view.View
import androidx.core.view.isVisible
import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.BusinessLifecycleState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.auth.register.RegisterFragment
import com.meldatra.ui.auth.register.RegisterUploadNicknameAndAvatarFragment
import com.meldatra.ui.chat.friendDetail.FriendDetailFragment
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.chat.room.BaseChatFragmentArgs
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.chatsetting.SettingChatFragment
import localserver.ImServer
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/**
 * Business is a paid tier: a new account is a plain member and sees what the app shows a member;
 * only a test makes its account Business (Jobs.business).
 */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {

    /** Signs [me] in with friend Ann; waits until the app knows the tier; My's binding. */
    private fun AuthApp.signedIn(me: Jobs.Account, ann: Jobs.Account) = run {
        // The friendship is stored on the server before sign-in.
        Jobs.friends(me.id, ann.id)
        signInAs(me.phone)
        myTab()
    }

    private fun AuthApp.myTab() = run {
        val business = GlobalContext.get().get<IBusinessAccountRepository>()
        // Both tests pass through this wait; it is the only sign used that the tier has been
        // loaded.
        idle { business.lifecycleState.value is BusinessLifecycleState.Enabled }
        tab(ResourceIds.myFragment)
        screen<MyFragment>().bindings!!
    }

    /** Whether Ann's chat details, opened by tapping the chat's title, offer burn after reading. */
    private fun AuthApp.burnAfterReadingOffered(ann: Jobs.Account): Boolean {
        // Opens the one-to-one chat by route with Ann's id as sessionId; the id must parse as a
        // Long.
        nav.navigate(ResourceIds.baseChatFragment, BaseChatFragmentArgs(sessionId = ann.id.toLong()).toBundle())
        val room = screen<BaseChatFragment>().bindings!!
        // The title is tapped only once the input is enabled and the title holds a view with the
        // text "Ann".
        await { room.etMessage.isEnabled && ArrayList<View>().also { room.clTitle.findViewsWithText(it, "Ann", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        tap(room.clTitle)
        val detail = screen<FriendDetailFragment>()
        // bindings stays null until the detail's view exists, so it is waited on before being
        // read.
        idle { detail.bindings != null }
        return detail.bindings!!.cfbBurnAfterReading.isVisible
    }

    /** Registers through the sign-in screen's Register (code, nickname, password) into the main shell. */
    private fun AuthApp.register(): String {
        tap(screen<LoginFragment>().bindings!!.tvRegister)
        val b = screen<RegisterFragment>().bindings!!
        val phone = AuthApp.newPhone()
        type(b.etPhone, phone)
        getCode(b.vivVerify)
        // loggedCode reads the code sent to phone, so it can only follow getCode; the !! fails if
        // no code was logged for that number.
        type(b.vivVerify, AuthApp.loggedCode(phone)!!)
        tap(b.lbvComplete)
        val profile = screen<RegisterUploadNicknameAndAvatarFragment>().bindings!!
        type(profile.etNickName, "Tess")
        type(profile.pivPwdStep2, "s3cret99")
        tap(profile.lbvComplete)
        awaitMainShell()
        // getUserId is read only after the IM client reports that it is logged in.
        idle { VChatCore.openIMClientManager.isLoggedIn }
        return VChatCore.getUserId()
    }

    @Test
    fun aNewAccountIsAMember() = AuthApp().use { app ->
        val ann = Jobs.account("Ann")
        val me = app.register()
        // The friendship is made after registration because the new id is only known then; myTab
        // then waits for the tier.
        Jobs.friends(me, ann.id)
        val my = app.myTab()
        assertFalse(my.llBusinessTerm.isVisible)
        app.tap(my.tvChatSettings)
        val settings = app.screen<SettingChatFragment>().bindings!!
        // Both member checks are made in one assertion: quick reply and broadcast assistant must
        // both be hidden.
        assertEquals(listOf(false, false), listOf(settings.cfbQuickReply.isVisible, settings.cfbBroadcastAssistant.isVisible))
        assertFalse(app.burnAfterReadingOffered(ann))
    }

    @Test
    fun aBusinessAccountSeesItsTierAndTools() = AuthApp().use { app ->
        val ann = Jobs.account("Ann")
        // The Business flag is set on the server before sign-in, so the first tier the app loads
        // is Business.
        val me = Jobs.account("Tess").also { Jobs.business(it.id) }
        val my = app.signedIn(me, ann)
        // Waits for both the tier row's visibility and its tier text.
        app.idle { my.llBusinessTerm.isVisible && my.tvBusinessTier.text.isNotEmpty() }
        assertTrue(app.burnAfterReadingOffered(ann))
        // switched on, the chat with Ann burns after reading, with its time row shown
        val detail = app.screen<FriendDetailFragment>().bindings!!
        // The tap goes to csv_status inside the row, the row's switch view.
        app.tap(detail.cfbBurnAfterReading.findViewById(ResourceIds.csv_status)!!)
        app.idle { detail.cfbBurnAfterReadingSetting.isShown }
        // The result is read on the server's conversation for the pair; getValue throws if that
        // conversation was never created.
        assertTrue(ImServer.conversations.getValue(singleConversationID(me.id, ann.id)).isPrivateChat)
    }
}
