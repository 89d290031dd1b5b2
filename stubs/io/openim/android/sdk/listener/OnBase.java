// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

public interface OnBase<T> {
    default void onError(int code, String error) {
    }

    default void onSuccess(T data) {
    }
}
