package d.g.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import app.lifecycle.AppContext;

/** Stand-in for the shrunk name of Picasso's RemoteViewsAction. */
public final class w {
    private w() {
    }

    /** NotificationAction: the image goes into a notification's views, which is then shown again. */
    public static final class a {
        public final x request;
        /** the request's key */
        public final String i;
        public final RemoteViews m;
        /** the image view's id */
        public final int n;
        public final int notificationId;
        public final Notification notification;

        public a(t picasso, x request, RemoteViews remoteViews, int viewId, int notificationId,
                 Notification notification, int memoryPolicy, int networkPolicy, String key, Object tag, int errorResId) {
            this.request = request;
            this.i = key;
            this.m = remoteViews;
            this.n = viewId;
            this.notificationId = notificationId;
            this.notification = notification;
        }

        /** update(): shows the notification again with its views as they are now. */
        public void e() {
            ((NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
        }
    }
}
