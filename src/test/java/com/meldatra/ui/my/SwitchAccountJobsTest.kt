/*
 * Drives the app through sign-out and sign-in on one device to check that account data does not
 * leak between accounts. The test seeds Ann (made Business) and Ben, each with one friend who has
 * texted them. It then signs in Ann, Ben and Ann again, in that order. After each sign-in,
 * seesOnly walks the chat list, the contacts tab and both share-picker tabs for share types 1 and
 * 5. Between sign-ins, signOutFromMy logs out through the My tab and checks that the Koin-held
 * conversation and Business repositories were reset.
 */
package com.meldatra.ui.my

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.news.NewsFragment
import com.meldatra.ui.share.UnifiedShareFragment
import com.meldatra.ui.share.UnifiedShareFragmentArgs
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.BusinessLifecycleState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Signing out and in as another account on one device: each account sees only its own chats, contacts and pickers. */
@RunWith(RobolectricTestRunner::class)
class SwitchAccountJobsTest {

    /** [shown] appears in [list] once it has loaded, and [hidden] never does. */
    private fun AuthApp.shows(list: () -> RecyclerView, shown: String, hidden: String) {
        // The wait comes first so the hidden name is checked on a loaded list; on a list still
        // empty, assertNull would pass for any name.
        await { list().row(shown) != null }
        assertNull(list().row(hidden))
    }

    /** What [me] (friend and chat with [mine]) sees, with [other]'s friend nowhere. */
    private fun AuthApp.seesOnly(mine: String, other: String) {
        // The list is passed as a lambda so each poll looks the RecyclerView up again rather than
        // keeping a stale one.
        shows({ screen<NewsFragment>().mBinding.rvNewsFragmentList }, mine, other)
        tab(ResourceIds.contactsFragment)
        shows({ screen<ContactsFragment>().bindings!!.recyclerView }, mine, other)
        // the share and broadcast pickers: recent chats and contacts
        for (type in listOf(1, 5)) {
            nav.navigate(ResourceIds.unifiedShareFragment, UnifiedShareFragmentArgs(shareType = type).toBundle())
            val share = screen<UnifiedShareFragment>().bindings!!
            shows({ share.rvRecentChats }, mine, other)
            // Tab 1 is the one whose list is rvContacts, checked just below.
            share.tabLayout.getTabAt(1)!!.select()
            shows({ share.rvContacts }, mine, other)
            // Popping back returns to the contacts tab, so the second share type starts from the
            // same screen as the first.
            nav.popBackStack()
        }
    }

    private fun AuthApp.signOutFromMy() {
        tab(ResourceIds.myFragment)
        tap(screen<MyFragment>().bindings!!.tvLogout)
        // Idling lets the logout confirmation dialog show, so getLatestDialog returns it and not
        // an earlier one.
        idle()
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        // The repositories are read only once the login screen has been reached, after the
        // sign-out has gone through.
        screen<LoginFragment>()
        // the signed-out app holds none of the account's conversations, nor its Business tier
        assertTrue(GlobalContext.get().get<IConversationRepository>().getMessageSessionsState().value.isEmpty())
        assertEquals(BusinessLifecycleState.Unknown, GlobalContext.get().get<IBusinessAccountRepository>().lifecycleState.value)
    }

    @Test
    fun afterSwitchingAccountsEachSeesOnlyTheirOwn() {
        // Only Ann is Business, so the lifecycle check after her sign-out is the one that shows
        // the tier being dropped.
        val ann = Jobs.account("Ann").also { Jobs.business(it.id) }
        val ben = Jobs.account("Ben")
        val fay = Jobs.account("Fay").id
        val gus = Jobs.account("Gus").id
        Jobs.friends(ann.id, fay); Jobs.text(fay, "hi Ann", to = ann.id)
        Jobs.friends(ben.id, gus); Jobs.text(gus, "hi Ben", to = ben.id)
        AuthApp().use { app ->
            app.signInAs(ann.phone)
            app.seesOnly("Fay", "Gus")
            app.signOutFromMy()
            app.signInAs(ben.phone)
            app.seesOnly("Gus", "Fay")
            app.signOutFromMy()
            // Ann signs in again after Ben to show her own data comes back and none of Ben's stays
            // behind.
            app.signInAs(ann.phone)
            app.seesOnly("Fay", "Gus")
        }
    }
}
