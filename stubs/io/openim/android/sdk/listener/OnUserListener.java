// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.UserInfo;
import io.openim.android.sdk.models.UsersOnlineStatus;

public interface OnUserListener {
    default void onSelfInfoUpdated(UserInfo info) {
    }

    default void onUserStatusChanged(UsersOnlineStatus status) {
    }
}
