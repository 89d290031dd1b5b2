// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.ConversationInfo;
import java.util.List;

public interface OnConversationListener {
    default void onConversationChanged(List<ConversationInfo> list) {
    }

    default void onConversationDeleted(List<String> conversationIDList) {
    }

    default void onNewConversation(List<ConversationInfo> list) {
    }

    default void onSyncServerFailed(boolean reinstalled) {
    }

    default void onSyncServerFinish(boolean reinstalled) {
    }

    default void onSyncServerProgress(long progress) {
    }

    default void onSyncServerStart(boolean reinstalled) {
    }

    default void onTotalUnreadMessageCountChanged(int count) {
    }
}
