// Stand-in for PugNotification's Simple step: builds the plain notification and posts it.
package br.com.goncalves.pugnotification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Simple {
    private final Context context;
    private final NotificationCompat.Builder builder;
    private final int identifier;

    Simple(Context context, NotificationCompat.Builder builder, int identifier) {
        this.context = context;
        this.builder = builder;
        this.identifier = identifier;
    }

    /** Posts the notification under its identifier, creating the channel first where needed. */
    public void build() {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(Load.CHANNEL_ID,
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(identifier, builder.build());
    }
}
