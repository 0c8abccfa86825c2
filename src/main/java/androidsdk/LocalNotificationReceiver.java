package androidsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the broadcast of the alarm that BaseSdk.setupNotification sets and posts the local
 * notification: the app's name as title, notificationContent as text, the id extra as the
 * notification's id; a tap opens the app's launch activity.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is both the notification's id and the PendingIntent's request code, so a later
        // alarm with the same id replaces this notification and its tap action.
        int id = intent.getIntExtra("id", 0);
        String notificationContent = intent.getStringExtra("notificationContent");
        Log.d("local notification receive", id + ":" + notificationContent);
        try {
            String appName = CommonUtil.getApplicationName(context);
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setTicker(appName)
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                    .setContentTitle(appName).setContentText(notificationContent);
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // An app with no launch activity still gets its notification; a tap on it just opens
            // nothing.
            if (launchIntent != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            Notification notification = builder.build();
            // Set after build, so sound is the only default the notification keeps.
            notification.defaults = Notification.DEFAULT_SOUND;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            CommonLogUtils.e(e);
        }
    }
}
