// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.utils.JsonUtil;

/** Adapts an app callback to the core's string callback. */
public final class BaseImpl {
    private BaseImpl() {
    }

    public static open_im_sdk_callback.Base stringBase(final OnBase<String> callback) {
        return new open_im_sdk_callback.Base() {
            @Override
            public void onError(int code, String msg) {
                if (callback != null) callback.onError(code, msg);
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) callback.onSuccess(data);
            }
        };
    }

    public static <T> open_im_sdk_callback.Base objectBase(final OnBase<T> callback, final Class<T> type) {
        return new open_im_sdk_callback.Base() {
            @Override
            public void onError(int code, String msg) {
                if (callback != null) callback.onError(code, msg);
            }

            @Override
            public void onSuccess(String data) {
                if (callback != null) callback.onSuccess(JsonUtil.toObj(data, type));
            }
        };
    }
}
