package com.meldatra.ui.my

import androidx.core.view.isVisible
import com.meldatra.core.repository.contract.BusinessLifecycleState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.friendDetail.FriendDetailFragment
import com.meldatra.ui.chat.friendDetail.FriendDetailFragmentArgs
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.chatsetting.SettingChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        Jobs.friends(me.id, ann.id)
        signInAs(me.phone)
        val business = GlobalContext.get().get<IBusinessAccountRepository>()
        idle { business.lifecycleState.value is BusinessLifecycleState.Enabled }
        tab(ResourceIds.myFragment)
        screen<MyFragment>().bindings!!
    }

    /** Whether Ann's chat details offer burn after reading. */
    private fun AuthApp.burnAfterReadingOffered(ann: Jobs.Account): Boolean {
        nav.navigate(ResourceIds.friendDetailFragment, FriendDetailFragmentArgs(0L, "Ann", "", ann.id.toLong()).toBundle())
        val detail = screen<FriendDetailFragment>()
        idle { detail.bindings != null }
        return detail.bindings!!.cfbBurnAfterReading.isVisible
    }

    @Test
    fun aNewAccountIsAMember() = AuthApp().use { app ->
        val ann = Jobs.account("Ann")
        val my = app.signedIn(Jobs.account("Tess"), ann)
        assertFalse(my.llBusinessTerm.isVisible)
        app.tap(my.tvChatSettings)
        val settings = app.screen<SettingChatFragment>().bindings!!
        assertEquals(listOf(false, false), listOf(settings.cfbQuickReply.isVisible, settings.cfbBroadcastAssistant.isVisible))
        assertFalse(app.burnAfterReadingOffered(ann))
    }

    @Test
    fun aBusinessAccountSeesItsTierAndTools() = AuthApp().use { app ->
        val ann = Jobs.account("Ann")
        val my = app.signedIn(Jobs.account("Tess").also { Jobs.business(it.id) }, ann)
        app.idle { my.llBusinessTerm.isVisible && my.tvBusinessTier.text.isNotEmpty() }
        app.idle { app.burnAfterReadingOffered(ann) }
    }
}
