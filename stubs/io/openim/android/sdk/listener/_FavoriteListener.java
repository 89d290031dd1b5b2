// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import io.openim.android.sdk.models.FavoriteInfo;
import java.util.List;

/** Turns the core's JSON favourite events into the app listener's objects. */
public final class _FavoriteListener implements open_im_sdk_callback.OnFavoriteListener {
    private final OnFavoriteListener listener;

    public _FavoriteListener(OnFavoriteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFavoriteAdded(String json) {
        if (listener != null) listener.onFavoriteAdded(new Gson().fromJson(json, FavoriteInfo.class));
    }

    @Override
    public void onFavoriteDeleted(String json) {
        if (listener != null) {
            List<String> ids = new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
            listener.onFavoriteDeleted(ids);
        }
    }
}
