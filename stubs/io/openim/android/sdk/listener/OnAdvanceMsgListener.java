// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.BatchForwardProgress;
import io.openim.android.sdk.models.C2CReadReceiptInfo;
import io.openim.android.sdk.models.GroupMessageReceipt;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.RevokedInfo;
import java.util.List;

public interface OnAdvanceMsgListener {
    default void onBatchForwardProgress(BatchForwardProgress progress) {
    }

    default void onMsgDeleted(Message message) {
    }

    default void onRecvC2CReadReceipt(List<C2CReadReceiptInfo> list) {
    }

    default void onRecvGroupMessageReadReceipt(GroupMessageReceipt receipt) {
    }

    default void onRecvMessageRevokedV2(RevokedInfo info) {
    }

    default void onRecvNewMessage(Message msg) {
    }

    default void onRecvOfflineNewMessage(List<Message> msg) {
    }

    default void onRecvOnlineOnlyMessage(String s) {
    }
}
