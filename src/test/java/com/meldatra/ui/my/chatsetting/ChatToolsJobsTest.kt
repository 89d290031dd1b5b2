package com.meldatra.ui.my.chatsetting

import android.view.View
import androidx.core.view.isVisible
import com.meldatra.app.R
import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.databinding.FragmentSettingChatBinding
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastAssistantFragment
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastMessageFragment
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastSharedViewModel
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastTarget
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastTargetType
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyCategoriesFragment
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyCategoryNameFragment
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyEditFragment
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyManageFragment
import localserver.ImServer
import localserver.history
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Chat tools in "My" → chat settings: broadcast to several recipients, and quick replies (a business account's tools). */
@RunWith(RobolectricTestRunner::class)
class ChatToolsJobsTest {

    /** Signs a new Business account in (made Business by the test) and opens chat settings. */
    private fun AuthApp.chatSettings(): SettingChatFragment {
        val phone = Jobs.account("Tess").also { Jobs.business(it.id) }.phone
        screen<LoginFragment>().bindings!!.let {
            type(it.inviteCodeField.etInviteCode, "LOCAL")
            type(it.etPhone, phone)
            type(it.pivPwd, "s3cret!")
            it.lbvLogin.performClick()
        }
        awaitMainShell()
        nav.navigate(R.id.settingChatFragment)
        return screen()
    }

    /** Taps a chat-settings entry once it shows (the business tier is known). */
    private fun AuthApp.open(entry: (FragmentSettingChatBinding) -> View) {
        val b = chatSettings().bindings!!
        idle { entry(b).isVisible }
        entry(b).performClick()
    }

    private fun AuthApp.confirmDialog() {
        idle { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!.performClick()
    }

    @Test
    fun broadcastReachesTwoRecipientsAndIsListed() = AuthApp().use { app ->
        val base = System.nanoTime() % 1_000_000_000L
        val ann = "${base}1"; val bob = "${base}2"
        ImServer.registerUser(ann, "Ann", ""); ImServer.registerUser(bob, "Bob", "")
        app.open { it.cfbBroadcastAssistant }
        val assistant = app.screen<BroadcastAssistantFragment>()

        // the recipients as the share screen hands them over (activity-scoped), then the compose screen
        app.controller.get().getViewModel<BroadcastSharedViewModel>().setSelectedTargets(
            listOf(BroadcastTarget(BroadcastTargetType.USER, ann, "Ann"), BroadcastTarget(BroadcastTargetType.USER, bob, "Bob"))
        )
        app.nav.navigate(ResourceIds.action_broadcastAssistantFragment_to_broadcastMessageFragment)
        val compose = app.screen<BroadcastMessageFragment>().bindings!!
        compose.etMessage.setText("Shop opens at nine")
        compose.tvSend.performClick()
        app.confirmDialog()

        app.idle { app.top() === assistant && assistant.viewModel.broadcastList.value.size == 1 && assistant.bindings?.rvBroadcastList?.isVisible == true }
        val me = VChatCore.getUserId()
        for (who in listOf(ann, bob)) {
            val got = ImServer.history(who, singleConversationID(me, who), null, 10).messageList.orEmpty()
            assertEquals(listOf("Shop opens at nine"), got.map { it.textElem?.content })
        }
    }

    @Test
    fun quickReplyCategoryAndReplyAreCreatedAndListed() = AuthApp().use { app ->
        app.open { it.cfbQuickReply }
        val manage = app.screen<QuickReplyManageFragment>()
        app.idle { manage.viewModel.state.value.snapshot != null }

        manage.bindings!!.tvCategoryManage.performClick()
        app.screen<QuickReplyCategoriesFragment>().bindings!!.btnPrimary.performClick()
        app.screen<QuickReplyCategoryNameFragment>().bindings!!.let {
            it.etCategoryName.setText("Greetings")
            it.btnSave.performClick()
        }
        app.screen<QuickReplyCategoriesFragment>()
        app.nav.popBackStack()

        app.screen<QuickReplyManageFragment>().bindings!!.btnAdd.performClick()
        app.screen<QuickReplyEditFragment>().bindings!!.let {
            it.etName.setText("Hello")
            it.etText.setText("Hello, how can I help?")
            it.btnSave.performClick()
        }
        app.idle { app.top() === manage && manage.bindings!!.rvQuickReply.adapter!!.itemCount == 1 }
        val snapshot = manage.viewModel.state.value.snapshot!!
        assertEquals(listOf("Greetings"), snapshot.categories.map { it.name })
        assertEquals(listOf("Hello, how can I help?"), snapshot.items.map { it.text })
    }
}
