package i.i.b;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** Shrunk name of androidx.core.app.NotificationManagerCompat: a() is areNotificationsEnabled. */
public final class q_2 {
    private final NotificationManagerCompat manager;

    public q_2(Context context) {
        manager = NotificationManagerCompat.from(context);
    }

    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
