// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.utils;

import io.openim.android.sdk.listener.OnBase;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static <T> void returnError(OnBase<T> callback, int code, String error) {
        if (callback != null) callback.onError(code, error);
    }
}
