// Stand-in for the JPush client's notification payload (cn.jpush.android.api.NotificationMessage).
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public int notificationId;
    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    /** The sender's extras, as a JSON object text. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationId=" + notificationId + ", msgId='" + msgId
                + "', notificationTitle='" + notificationTitle + "', notificationContent='" + notificationContent
                + "', notificationExtras='" + notificationExtras + "'}";
    }
}
