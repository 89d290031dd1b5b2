/*
 * Runs voice-call flows end to end under Robolectric, with Tess signed in to the app and Bob as a
 * second IM session (bobsDevice) logged in before each test and logged out after it. Bob's
 * signaling callbacks append to bobHeard and keep the latest invitation. That invitation is the
 * only way the tests can answer, reject or cancel from Bob's side through ImServer. The system's
 * part is played by hand. The started CallForegroundService is built and given its start command,
 * and then the CallActivity the app asked for, or the one in the notification's full-screen
 * intent, is built from its intent. Call state comes from the CallRepository in Koin, and each
 * test ends by opening the chat and checking the call record it left.
 */
package com.meldatra.ui.call

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.os.VibratorManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.app.R
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.openim.mapper.SignalingMapper
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.call.service.CallForegroundService
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.chat.room.viewholder.content.call.CallReceivedViewHolder
import com.meldatra.ui.chat.room.viewholder.content.call.CallSentViewHolder
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.openChat
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.memberSelection.MemberSelectionFragment
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.internal.RtcEngineImpl
import io.openim.android.sdk.listener.OnSignalingListener
import io.openim.android.sdk.models.GroupInfo
import localserver.ImServer
import localserver.ImSession
import localserver.createGroup
import localserver.signalingAccept
import localserver.signalingCancel
import localserver.signalingInvite
import localserver.signalingReject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Voice calls from the app's start: placed from a room, declined, rung in and answered or given up, and a group call. Bob is another account on the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
class VoiceCallJobsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the repository is looked up in Koin on each access rather than once when the
     * test class is built.
     */
    private val calls: CallRepository get() = GlobalContext.get().get()
    private val me = Jobs.account("Tess")
    private val bob = Jobs.account("Bob")
    /**
     * Bob's signaling callbacks in the order they arrived, so tests can assert both which events
     * came and their sequence.
     */
    private val bobHeard = mutableListOf<String>()
    /**
     * The last invitation info Bob received; SignalingMapper.buildResponseReq builds Bob's accept
     * or reject from it, and callBob waits for it to be set.
     */
    private var invitation: String? = null
    /**
     * Only three signaling callbacks record anything here; other signaling events reach this
     * listener but leave bobHeard unchanged.
     */
    private val bobsDevice = ImSession().apply {
        signalingListener = object : OnSignalingListener {
            override fun onReceiveNewInvitation(info: String?) { bobHeard += "invited"; invitation = info }
            override fun onHangUp(info: String?) { bobHeard += "hung up" }
            override fun onInviteeRejected(info: String?) { bobHeard += "rejected" }
        }
    }

    @Before
    fun setUp() {
        // Microphone, camera and notification permissions are granted up front, so the call flow
        // finds them already held.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS)
        // Tess and Bob are made friends before Bob's session logs in.
        Jobs.friends(me.id, bob.id)
        ImServer.login(bobsDevice, bob.id, ImServer.issueToken(bob.id))
    }

    @After
    fun tearDown() = ImServer.logout(bobsDevice)

    /** The call records the open room shows, in their words. */
    private fun AuthApp.callRecords(): List<String> {
        val list = screen<BaseChatFragment>().bindings!!.recyclerViewMessages
        return (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { row ->
            when (list.getChildViewHolder(row)) {
                is CallSentViewHolder -> row.findViewById<TextView>(ResourceIds.tv_my_content)!!.text.toString()
                is CallReceivedViewHolder -> row.findViewById<TextView>(ResourceIds.tv_other_content)!!.text.toString()
                else -> null
            }
        }
    }

    /**
     * The connected summary followed by a minutes:seconds duration, e.g. the summary text then "
     * 00:07"; the minutes must be 00.
     */
    private val answered = Regex(context.getString(StringResources.call_summary_connected) + " 00:\\d\\d")

    /** Signs in, opens the conversation [name] and its function panel. */
    private fun AuthApp.functionPanelOf(name: String): RecyclerView {
        signInAs(me.phone)
        val room = openChat(name)
        tap(room.bindings!!.ivAdd)
        return room.bindings!!.rvFunctionButtons.also { panel -> await { panel.row("Call") != null } }
    }

    /** The system's part: runs the call service and then the call screen the app asked for. */
    private fun AuthApp.startedCallScreen(): CallActivity {
        // The app's start of the call service is only recorded by Robolectric, so the test builds
        // the service from that intent and runs its start command with flags 0 and start id 1.
        await { shadowOf(context).peekNextStartedService() != null }
        Robolectric.buildService(CallForegroundService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        // The call screen is built only after the repository has left Idle.
        await { calls.currentState.value !is CallState.Idle }
        return Robolectric.buildActivity(CallActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
    }

    /** Taps Call in Bob's room and confirms; Bob's device rings. */
    private fun AuthApp.callBob(): CallActivity {
        // Bob sends a text first, so a conversation named "Bob" exists for openChat to find.
        Jobs.text(bob.id, "hi Tess", to = me.id)
        val panel = functionPanelOf("Bob")
        tap(panel.row("Call")!!)
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceIds.tvConfirm)!!)
        // Returns only after Bob's device has the invitation.
        return startedCallScreen().also { await { invitation != null } }
    }

    @Test
    fun tessCallsBobWhoAnswersThenMutesSwitchesTheSpeakerAndHangsUp() {
        AuthApp().use { app ->
            val screen = app.callBob()
            ImServer.signalingAccept(bob.id, SignalingMapper.buildResponseReq(invitation!!, bob.id))
            val status = screen.findViewById<TextView>(ResourceIds.tv_call_status)!!
            // The status must show a running timer from 00:01 to 00:09; 00:00 does not match, so
            // the wait holds until the clock has ticked.
            app.await { status.text.matches(Regex("00:0[1-9]")) }

            app.tap(screen.findViewById(ResourceIds.mic_status_view)!!)
            app.await { calls.isMuted.value }
            // The speaker state before the tap is kept, so the check works whichever way the
            // speaker starts.
            val speaker = calls.isSpeakerOn.value
            app.tap(screen.findViewById(ResourceIds.speaker_status_view)!!)
            app.await { calls.isSpeakerOn.value != speaker }
            app.tap(screen.findViewById(ResourceIds.btn_reject)!!)
            app.await { screen.isFinishing && calls.currentState.value is CallState.Idle }
            // Bob must have seen exactly the invitation and then the hang-up, with no rejection in
            // between.
            assertEquals(listOf("invited", "hung up"), bobHeard)
            // Exactly one call record, and it must be the connected summary with a duration.
            app.await { app.callRecords().singleOrNull()?.matches(answered) == true }
        }
    }

    @Test
    fun bobDeclinesAndTessIsToldAsHerCallScreenCloses() {
        AuthApp().use { app ->
            val screen = app.callBob()
            // Bob rejects with a response built from the invitation he received.
            ImServer.signalingReject(bob.id, SignalingMapper.buildResponseReq(invitation!!, bob.id))
            // The screen must close, the repository return to Idle and the peer-refused toast
            // show, all within one wait.
            app.await { screen.isFinishing && calls.currentState.value is CallState.Idle && app.toast() == context.getString(StringResources.other_refuse) }
            app.await { app.callRecords() == listOf(context.getString(StringResources.call_summary_rejected_by_peer)) }
        }
    }

    /** Bob calls Tess: the call service starts, the incoming-call notification shows and the device vibrates; its full-screen intent opens the incoming screen. */
    private fun AuthApp.bobsCallRings(timeout: Long = 120): CallActivity {
        // the device can play the ringtone
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        signInAs(me.phone)
        // Bob invites Tess with the given timeout.
        ImServer.signalingInvite(bob.id, SignalingMapper.buildInviteReq(bob.id, me.id, timeout = timeout), false)
        await { shadowOf(context).peekNextStartedService() != null }
        // The service instance is kept so its binder can be registered for the call screen's bind
        // call.
        val service = Robolectric.buildService(CallForegroundService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1).get()
        // the call screen binds to the running service
        shadowOf(context).setComponentNameAndServiceForBindService(ComponentName(context, CallForegroundService::class.java), service.onBind(null))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Waits until both the notification with id 1001 is posted and the vibrator is running.
        await { notifications.getNotification(1001) != null && shadowOf(vibrator).isVibrating }
        // The incoming screen is built from the intent saved in the notification's full-screen
        // PendingIntent, as the system would launch it.
        return Robolectric.buildActivity(CallActivity::class.java, shadowOf(notifications.getNotification(1001).fullScreenIntent).savedIntent).setup().get()
    }

    /**
     * Resolved through the Context held in Koin each time, so the shadow checked is the one the
     * app's vibrator uses.
     */
    private val vibrator get() = GlobalContext.get().get<Context>().getSystemService(VibratorManager::class.java)!!.defaultVibrator

    @Test
    fun bobsCallRingsAndTessAnswersItOnTheIncomingScreen() {
        AuthApp().use { app ->
            val screen = app.bobsCallRings()
            app.tap(screen.findViewById(ResourceIds.btn_answer)!!)
            app.await { screen.findViewById<TextView>(ResourceIds.tv_call_status)?.text?.matches(Regex("00:0[1-9]")) == true }
            // Answering must have stopped the ringing vibration.
            assertFalse(shadowOf(vibrator).isVibrating)
            app.tap(screen.findViewById(ResourceIds.btn_reject)!!)
            app.await { calls.currentState.value is CallState.Idle }
            app.openChat("Bob")
            app.await { app.callRecords().singleOrNull()?.matches(answered) == true }
        }
    }

    @Test
    fun tessMinimisesBobsRingingCallAndAnswersItFromTheFloatingWindow() {
        // Overlay permission is reported as granted so minimising can add a floating window.
        ShadowSettings.setCanDrawOverlays(true)
        AuthApp().use { app ->
            app.tap(app.bobsCallRings().findViewById(ResourceIds.ic_pip)!!)
            // The window manager's shadow lists every view the app added as a window.
            val windows = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java))
            app.await { windows.views.any { it.findViewById<View>(ResourceIds.view_green_dot) != null } }
            // The last window with the green dot is taken, in case more than one was added.
            val floating = windows.views.last { it.findViewById<View>(ResourceIds.view_green_dot) != null }
            // The window must be laid out and show a status before the touch, so the tap lands on
            // a measured view.
            app.await { floating.isShown && floating.width > 0 && floating.findViewById<TextView>(ResourceIds.tv_call_status)!!.text.isNotBlank() }
            // A down and an up at (10, 10), both at time 0, make a tap on the floating window,
            // which must start a new CallActivity.
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
            val screen = Robolectric.buildActivity(CallActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
            app.tap(screen.findViewById(ResourceIds.btn_answer)!!)
            app.await { screen.findViewById<TextView>(ResourceIds.tv_call_status)?.text?.matches(Regex("00:0[1-9]")) == true }
        }
    }

    @Test
    fun bobGivesUpAndTessIsToldHeCancelled() {
        AuthApp().use { app ->
            val screen = app.bobsCallRings()
            // Bob cancels with the invitation JSON the app holds for the current call.
            ImServer.signalingCancel(bob.id, calls.currentCall.value!!.signalingInvitationJson)
            app.await { screen.isFinishing && calls.currentState.value is CallState.Idle && app.toast() == context.getString(StringResources.other_canceled) }
            app.openChat("Bob")
            app.await { app.callRecords() == listOf(context.getString(StringResources.call_summary_missed)) }
        }
    }

    @Test
    fun bobsCallGoesUnansweredAndTessSeesSheMissedIt() {
        AuthApp().use { app ->
            val screen = app.bobsCallRings(timeout = 1)
            app.await { screen.isFinishing && calls.currentState.value is CallState.Idle }
            app.openChat("Bob")
            app.await { app.callRecords() == listOf(context.getString(StringResources.call_summary_missed)) }
        }
    }

    @Test
    fun tessDeclinesBobsCallOnTheIncomingScreen() {
        AuthApp().use { app ->
            val screen = app.bobsCallRings()
            app.tap(screen.findViewById(ResourceIds.btn_reject)!!)
            // Tess's rejection must reach Bob's device as well as close her screen.
            app.await { screen.isFinishing && calls.currentState.value is CallState.Idle && "rejected" in bobHeard }
            assertFalse(shadowOf(vibrator).isVibrating)
            app.openChat("Bob")
            app.await { app.callRecords() == listOf(context.getString(StringResources.call_summary_rejected_self)) }
        }
    }

    @Test
    fun aGroupCallFromTheGroupRoomInvitesThePickedMemberAndShowsHimJoining() {
        val cara = Jobs.account("Cara")
        // Tess creates "Team" with Bob and Cara as members; Bob's text gives the group a
        // conversation to open.
        val group = ImServer.createGroup(me.id, listOf(bob.id, cara.id), null, GroupInfo().apply { groupName = "Team" }, null).groupID
        Jobs.text(bob.id, "hi team", group = group)
        AuthApp().use { app ->
            app.tap(app.functionPanelOf("Team").row("Call")!!)
            val pick = app.screen<MemberSelectionFragment>()
            val list = pick.bindings!!.rvTargets
            app.await { list.row("Bob") != null }
            app.tap(list.row("Bob")!!)
            // Only Bob is selected before the title bar's confirm is tapped.
            app.await { pick.viewModel.selectedMembers.size == 1 }
            app.tap(pick.requireView().findViewById<View>(R.id.fl_title_right_container)!!)

            val screen = app.startedCallScreen()
            // For a group call the repository must already be Connected while Bob has yet to
            // answer.
            app.await { invitation != null && calls.currentState.value is CallState.Connected }
            // Only Bob is in the invitee list, not Cara.
            assertEquals(listOf(bob.id), SignalingMapper.parseSignalingInfo(invitation)?.invitation?.inviteeUserIDList)
            // Bob answers on his device, which joins the call's voice channel
            ImServer.signalingAccept(bob.id, SignalingMapper.buildResponseReq(invitation!!, bob.id))
            // A second RTC engine configured as "bob" joins the current call's room as Bob's user
            // id, so the app's engine sees a remote user join.
            RtcEngineImpl(RtcEngineConfig().apply { mContext = GlobalContext.get().get(); mAppId = "bob"; mEventHandler = object : IRtcEngineEventHandler() {} })
                .joinChannelWithUserAccount("", calls.currentCall.value!!.roomID, bob.id, ChannelMediaOptions())
            app.await { app.toast() == context.getString(R.string.user_joined, "Bob") }

            app.tap(screen.findViewById(ResourceIds.cv_cancel)!!)
            app.await { screen.isFinishing && calls.currentState.value is CallState.Idle }
            val hungUp = context.getString(StringResources.call_summary_ended)
            // Either the ended summary or a connected summary with duration is accepted as the
            // single record.
            app.await { app.callRecords().singleOrNull()?.let { it == hungUp || it.matches(answered) } == true }
        }
    }
}
