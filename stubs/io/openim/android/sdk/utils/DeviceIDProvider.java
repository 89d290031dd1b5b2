// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

/** A per-install device id, made once and kept in the app's preferences. */
public final class DeviceIDProvider {
    private DeviceIDProvider() {
    }

    public static synchronized String get(Context context) {
        SharedPreferences sp = context.getSharedPreferences("im_sdk_device", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
