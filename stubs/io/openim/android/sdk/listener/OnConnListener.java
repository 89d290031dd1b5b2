// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

public interface OnConnListener {
    default void onConnectFailed(int code, String error) {
    }

    default void onConnectSuccess() {
    }

    default void onConnecting() {
    }

    default void onKickedOffline(String kickReasonInfo) {
    }

    default void onUserTokenExpired() {
    }

    default void onUserTokenInvalid(String reason) {
    }
}
