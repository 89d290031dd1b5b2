// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

/** Callback whose errors carry a detail string as well; a plain onError arrives with an empty detail. */
public interface OnBaseWithErrorDetail<T> extends OnBase<T> {
    void onErrorDetail(int code, String error, String detail);

    @Override
    default void onError(int code, String error) {
        onErrorDetail(code, error, "");
    }
}
