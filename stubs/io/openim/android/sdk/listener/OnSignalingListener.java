// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

/** Every callback carries the signalling payload as a JSON string. */
public interface OnSignalingListener {
    default void onCallEnded(String info) {
    }

    default void onCallWillExpire(String info) {
    }

    default void onForceEnd(String info) {
    }

    default void onHangUp(String info) {
    }

    default void onInvitationCancelled(String info) {
    }

    default void onInvitationTimeout(String info) {
    }

    default void onInviteeAccepted(String info) {
    }

    default void onInviteeAcceptedByOtherDevice(String info) {
    }

    default void onInviteeRejected(String info) {
    }

    default void onInviteeRejectedByOtherDevice(String info) {
    }

    default void onReceiveNewInvitation(String info) {
    }

    default void onRoomParticipantConnected(String info) {
    }

    default void onRoomParticipantDisconnected(String info) {
    }
}
