/*
 * Turns a push broadcast that PushManager scheduled into a notification titled with the app's
 * label and showing the text from its extra.
 */
package net.sy599.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Shows a push that PushManager scheduled: the app's name and the push's text. */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Extra key shared with PushManager, which writes the text under it.
     */
    static final String EXTRA_TEXT = "text";
    static final String CHANNEL = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String text = intent.getStringExtra(EXTRA_TEXT);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(appName)
                .setContentText(text)
                .setAutoCancel(true);
        // From Android O a notification needs a channel; creating the same channel id again on
        // later pushes is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL);
        }
        // The id comes from the text's hash, so a push with the same text replaces the earlier
        // notification while different texts stack.
        manager.notify(text.hashCode(), builder.build());
    }
}
