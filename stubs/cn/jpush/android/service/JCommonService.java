// Stand-in for the JPush client's push service (cn.jpush.android.service.JCommonService): no server; shows pushes handed to it and passes them to the app's receiver.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no connection to JPush servers, unlike the real service, which receives pushes
 * over the network; here a push arrives only when code calls showNotification or message.
 */
public class JCommonService extends Service {

    private static final String CHANNEL_ID = "jpush_default";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A tapped or swiped-away notification comes back here (see showNotification) and goes on to the receiver. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (JPushMessageReceiver.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                NotificationMessage message = (NotificationMessage) intent.getSerializableExtra(JPushMessageReceiver.EXTRA_PAYLOAD);
                if (message != null) getSystemService(NotificationManager.class).cancel(message.notificationId);
            }
            deliver(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** A notification push has come in: shows it in the status bar and tells the app's receiver it arrived. */
    public static void showNotification(Context context, NotificationMessage message) {
        Context app = context.getApplicationContext();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(app, CHANNEL_ID) : new Notification.Builder(app))
                .setSmallIcon(icon)
                .setContentTitle(message.notificationTitle)
                .setContentText(message.notificationContent)
                .setAutoCancel(true);
        // The tap and swipe intents go to the first service in the manifest that extends this
        // class; if none is declared, tapping the notification does nothing and its dismissal
        // reaches no receiver.
        List<Class<?>> services = components(app, PackageManager.GET_SERVICES, JCommonService.class);
        if (!services.isEmpty()) {
            builder.setContentIntent(serviceIntent(app, services.get(0), JPushMessageReceiver.ACTION_NOTIFICATION_OPENED, message));
            builder.setDeleteIntent(serviceIntent(app, services.get(0), JPushMessageReceiver.ACTION_NOTIFICATION_DISMISSED, message));
        }
        manager.notify(message.notificationId, builder.build());
        deliver(app, new Intent(JPushMessageReceiver.ACTION_NOTIFICATION_ARRIVED).putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, message));
    }

    /** A custom (not shown) message has come in: passes it to the app's receiver. */
    public static void message(Context context, CustomMessage message) {
        deliver(context, new Intent(JPushMessageReceiver.ACTION_MESSAGE).putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, message));
    }

    /** Hands the intent to every JPushMessageReceiver the app's manifest declares, on the calling thread. */
    public static void deliver(Context context, Intent intent) {
        Context app = context.getApplicationContext();
        intent.setPackage(app.getPackageName());
        // JPush sends a broadcast; here each call instead makes a fresh instance of every receiver
        // by reflection and calls onReceive directly. A receiver therefore keeps no state between
        // events and needs an accessible no-argument constructor, or deliver throws
        // IllegalStateException.
        for (Class<?> type : components(app, PackageManager.GET_RECEIVERS, JPushMessageReceiver.class)) {
            BroadcastReceiver receiver;
            try {
                receiver = (BroadcastReceiver) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + type.getName(), e);
            }
            receiver.onReceive(app, intent);
        }
    }

    private static PendingIntent serviceIntent(Context app, Class<?> service, String action, NotificationMessage message) {
        Intent intent = new Intent(app, service).setAction(action).putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, message);
        return PendingIntent.getService(app, message.notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The manifest's receivers or services (by flag) whose class extends base. */
    private static List<Class<?>> components(Context app, int flag, Class<?> base) {
        List<Class<?>> found = new ArrayList<>();
        PackageInfo info;
        try {
            info = app.getPackageManager().getPackageInfo(app.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
            return found;
        }
        ComponentInfo[] declared = flag == PackageManager.GET_RECEIVERS ? info.receivers : info.services;
        if (declared == null) return found;
        for (ComponentInfo component : declared) {
            try {
                Class<?> type = Class.forName(component.name, false, app.getClassLoader());
                if (base.isAssignableFrom(type)) found.add(type);
            } catch (ClassNotFoundException e) {
                // declared but not built: nothing to hand to
            }
        }
        return found;
    }
}
