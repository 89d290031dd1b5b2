// Stand-in for the JPush client's callback receiver (cn.jpush.android.service.JPushMessageReceiver); JCommonService hands it events.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Only these seven callbacks exist here; JPush's receiver has more, such as onTagOperatorResult
 * and onCommandResult, which this stub never calls.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * These action and extra names exist only in this stub and are shared with JCommonService and
     * JPushInterface.
     */
    public static final String ACTION_REGISTER = "cn.jpush.android.intent.REGISTER";
    public static final String ACTION_CONNECTION = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_MESSAGE = "cn.jpush.android.intent.MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "cn.jpush.android.intent.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED";
    public static final String ACTION_ALIAS_RESULT = "cn.jpush.android.intent.ALIAS_RESULT";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTED = "cn.jpush.android.CONNECTED";
    /** A CustomMessage, NotificationMessage or JPushMessage, by action. */
    public static final String EXTRA_PAYLOAD = "cn.jpush.android.PAYLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case ACTION_REGISTER:
                onRegister(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
                break;
            case ACTION_CONNECTION:
                onConnected(context, intent.getBooleanExtra(EXTRA_CONNECTED, false));
                break;
            case ACTION_MESSAGE:
                onMessage(context, (CustomMessage) intent.getSerializableExtra(EXTRA_PAYLOAD));
                break;
            case ACTION_NOTIFICATION_ARRIVED:
                onNotifyMessageArrived(context, (NotificationMessage) intent.getSerializableExtra(EXTRA_PAYLOAD));
                break;
            case ACTION_NOTIFICATION_OPENED:
                onNotifyMessageOpened(context, (NotificationMessage) intent.getSerializableExtra(EXTRA_PAYLOAD));
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                onNotifyMessageDismiss(context, (NotificationMessage) intent.getSerializableExtra(EXTRA_PAYLOAD));
                break;
            case ACTION_ALIAS_RESULT:
                onAliasOperatorResult(context, (JPushMessage) intent.getSerializableExtra(EXTRA_PAYLOAD));
                break;
            default:
                break;
        }
    }

    public void onRegister(Context context, String registrationId) {}

    public void onConnected(Context context, boolean connected) {}

    public void onMessage(Context context, CustomMessage customMessage) {}

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {}

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {}

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {}
}
