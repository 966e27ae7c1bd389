// Stand-in for PugNotification's Load step: collects what the notification shows and how it behaves.
package br.com.goncalves.pugnotification.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public class Load {
    /** The channel every notification goes to where the SDK needs one (API 26 and later). */
    static final String CHANNEL_ID = "pugnotification";

    private final Context context;
    private final NotificationCompat.Builder builder;
    private int identifier;

    Load(Context context) {
        this.context = context;
        this.builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public Load smallIcon(int smallIcon) {
        builder.setSmallIcon(smallIcon);
        return this;
    }

    public Load autoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** The notification id: posting again under the same id replaces the earlier one. */
    public Load identifier(int identifier) {
        this.identifier = identifier;
        return this;
    }

    public Load title(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public Load message(String message) {
        builder.setContentText(message);
        return this;
    }

    public Load ongoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    /** The Notification.DEFAULT_* flags (sound, vibration, lights); -1 is DEFAULT_ALL. */
    public Load flags(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /** A plain notification: icon, title and message. */
    public Simple simple() {
        return new Simple(context, builder, identifier);
    }
}
