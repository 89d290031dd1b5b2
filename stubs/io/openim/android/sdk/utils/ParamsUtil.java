// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.utils;

import java.util.UUID;

public final class ParamsUtil {
    private ParamsUtil() {
    }

    public static String buildOperationID() {
        return System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
    }
}
