/*
 * Puts the image at a URL into one view of a RemoteViews tied to a notification, using the objects
 * t, y, x and w.a. It throws IllegalStateException when creator.c is set and
 * IllegalArgumentException when creator.d_4 is nonzero, each with the message in that check.
 * Otherwise it builds a request and its key and wraps them with the RemoteViews, view id,
 * notification id and notification in an action. A bitmap from creator.a.d, when present, is set
 * at once and the method returns; otherwise the action is passed to creator.a.c.
 */
package app.config;

import android.app.Notification;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import app.lifecycle.AppContext;
import d.g.a.g0;
import d.g.a.p_2;
import d.g.a.t;
import d.g.a.w;
import d.g.a.x;
import d.g.a.y;

public final class RemoteViewsImageLoader {

    public static final RemoteViewsImageLoader instance = new RemoteViewsImageLoader();

    public final void loadIntoRemoteViews(RemoteViews view,
                                          String url,
                                          int viewId,
                                          int notificationId,
                                          Notification notification) {
        t picasso = t.e(AppContext.Companion.getContext());
        Uri uri = Uri.parse(url);
        y creator;
        creator = new y(picasso,
                uri, 0);


        // Taken before the checks and passed to creator.a to build the request.
        long nanos = System.nanoTime();
        if (creator.c) {
            throw new IllegalStateException("Fit cannot be used with RemoteViews.");
        }

        if (creator.d_4 != 0) {
            throw new IllegalArgumentException(
                    "Cannot use placeholder or error drawables with remote views.");
        }
        x request = creator.a(nanos);
        String requestKey = g0.e(request, new StringBuilder());

        w.a action = new w.a(creator.a, request, view, viewId, notificationId,
                notification, 0, 0, requestKey, null, 0);
        // Only when p_2.b(0) holds is a ready bitmap looked up for action.i. A hit sets it on
        // action.n of the RemoteViews action.m and skips the final hand-off.
        if (p_2.b(0)) {
            Bitmap bitmap = creator.a.d(action.i);
            if (bitmap != null) {
                action.m.setImageViewBitmap(action.n, bitmap);
                action.e();
                return;
            }
        }
        int resourceId = creator.d_4;
        if (resourceId != 0) {
            action.m.setImageViewResource(action.n, resourceId);
            action.e();
        }

        creator.a.c(action);
    }

}
