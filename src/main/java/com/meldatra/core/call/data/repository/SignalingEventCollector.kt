/*
 * Routes each OpenIM signaling event to the CallRepositoryImpl handler for its subtype, passing on
 * only the event's JSON payload. A collected signaling flow feeds events in through emit, and each
 * is handled to completion before emit returns. A failing handler is logged and swallowed, so
 * collection keeps running for later events.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.openim.event.OpenIMEvent

/**
 * Dispatches signaling events to the matching [CallRepositoryImpl] handler;
 * failures are logged.
 */
internal class SignalingEventCollector(private val impl: CallRepositoryImpl) :
    kotlinx.coroutines.flow.FlowCollector<OpenIMEvent.Signaling> {

    /**
     * Suspends for the whole handler run, so a slow handler holds back the next event from the
     * same flow.
     */
    override suspend fun emit(value: OpenIMEvent.Signaling) {
        handleSignalingEvent(value)
    }

    private suspend fun handleSignalingEvent(event: OpenIMEvent.Signaling) {
        try {
            // Signaling subtypes with no case here fall to the else branch and are dropped without
            // logging.
            when (event) {
                is OpenIMEvent.Signaling.NewInvitation -> impl.handleNewInvitation(event.json)
                is OpenIMEvent.Signaling.InviteeAccepted -> impl.handleInviteeAccepted(event.json)
                is OpenIMEvent.Signaling.InviteeAcceptedByOtherDevice -> impl.handleInviteeAcceptedByOtherDevice(event.json)
                is OpenIMEvent.Signaling.InviteeRejected -> impl.handleInviteeRejected(event.json)
                is OpenIMEvent.Signaling.InviteeRejectedByOtherDevice -> impl.handleInviteeRejectedByOtherDevice(event.json)
                is OpenIMEvent.Signaling.InvitationCancelled -> impl.handleInvitationCancelled(event.json)
                is OpenIMEvent.Signaling.InvitationTimeout -> impl.handleInvitationTimeout(event.json)
                is OpenIMEvent.Signaling.HangUp -> impl.handleHangUp(event.json)
                is OpenIMEvent.Signaling.RoomParticipantConnected -> impl.handleRoomParticipantConnected(event.json)
                is OpenIMEvent.Signaling.RoomParticipantDisconnected -> impl.handleRoomParticipantDisconnected(event.json)
                is OpenIMEvent.Signaling.CallWillExpire -> impl.handleCallWillExpire(event.json)
                is OpenIMEvent.Signaling.CallEnded -> impl.handleCallEnded(event.json)
                is OpenIMEvent.Signaling.ForceEnd -> impl.handleForceEnd(event.json)
                else -> Unit
            }
        } catch (e: Exception) {
            // The event is put into the message to show which one failed.
            timber.log.Timber.e(e, "Error handling signaling event: $event")
        }
    }
}
