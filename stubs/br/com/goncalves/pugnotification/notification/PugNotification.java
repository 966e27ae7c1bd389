// Stand-in for PugNotification (br.com.goncalves.pugnotification): the start of its builder chain,
// with(context).load()...simple().build(), which posts a notification.
package br.com.goncalves.pugnotification.notification;

import android.content.Context;

public class PugNotification {
    private final Context context;

    private PugNotification(Context context) {
        this.context = context;
    }

    public static PugNotification with(Context context) {
        return new PugNotification(context);
    }

    /** Starts describing one notification. */
    public Load load() {
        return new Load(context);
    }
}
