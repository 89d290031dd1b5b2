// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.FavoriteInfo;
import java.util.List;

public interface OnFavoriteListener {
    default void onFavoriteAdded(FavoriteInfo info) {
    }

    default void onFavoriteDeleted(List<String> favoriteIDs) {
    }
}
