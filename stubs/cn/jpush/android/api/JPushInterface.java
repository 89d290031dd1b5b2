// Stand-in for the JPush client's API (cn.jpush.android.api.JPushInterface): local registration id and alias, results to the app's receiver.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.JPushMessageReceiver;
import java.util.UUID;

public class JPushInterface {

    private static final String PREFS = "cn.jpush.android.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_BADGE = "badge";

    /** Registers this install (an id kept across starts) and reports it to the receiver, as the push service does once connected. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = prefs(app);
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        post(app, new Intent(JPushMessageReceiver.ACTION_REGISTER)
                .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, registrationId));
        post(app, new Intent(JPushMessageReceiver.ACTION_CONNECTION)
                .putExtra(JPushMessageReceiver.EXTRA_CONNECTED, true));
    }

    /** The id init gave this install; empty before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context.getApplicationContext()).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Context app = context.getApplicationContext();
        prefs(app).edit().putString(KEY_ALIAS, alias).apply();
        postAliasResult(app, new JPushMessage(alias, sequence, 0));
    }

    public static void deleteAlias(Context context, int sequence) {
        Context app = context.getApplicationContext();
        String alias = prefs(app).getString(KEY_ALIAS, null);
        prefs(app).edit().remove(KEY_ALIAS).apply();
        postAliasResult(app, new JPushMessage(alias, sequence, 0));
    }

    /** The launcher icon's unread number; with no launcher here, the stand-in keeps it (getBadgeNumber). */
    public static void setBadgeNumber(Context context, int number) {
        prefs(context.getApplicationContext()).edit().putInt(KEY_BADGE, Math.max(0, number)).apply();
    }

    public static int getBadgeNumber(Context context) {
        return prefs(context.getApplicationContext()).getInt(KEY_BADGE, 0);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        context.getSystemService(NotificationManager.class).cancel(notificationId);
    }

    private static void postAliasResult(Context app, JPushMessage result) {
        post(app, new Intent(JPushMessageReceiver.ACTION_ALIAS_RESULT).putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, result));
    }

    /** Results come back later on the main thread, as the real client's do. */
    private static void post(Context app, Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> JCommonService.deliver(app, intent));
    }

    private static SharedPreferences prefs(Context app) {
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
