// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.Message;

public interface OnMsgSendCallbackWithErrorDetail extends OnMsgSendCallback {
    void onErrorDetail(int code, String error, String detail);

    @Override
    default void onError(int code, String error) {
        onErrorDetail(code, error, "");
    }
}
