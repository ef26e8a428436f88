package d.g.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;

/** Stand-in for the shrunk name of Picasso (Picasso 2.5.2 is served): hands on to the real one. */
public final class t {
    public final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** with(context) */
    public static t e(Context context) {
        return new t(Picasso.with(context));
    }

    /** quickMemoryCacheCheck(key), which Picasso keeps to its own package. */
    public Bitmap d(String key) {
        return (Bitmap) call("com.squareup.picasso.Picasso", "quickMemoryCacheCheck", new Class<?>[]{String.class}, picasso, key);
    }

    /** enqueueAndSubmit(action): Picasso itself loads the image into the notification's views. */
    public void c(w.a action) {
        picasso.load(action.request.a.uri).into(action.m, action.n, action.notificationId, action.notification);
    }

    /** Calls a member that Picasso keeps to its own package. */
    static Object call(String owner, String name, Class<?>[] types, Object target, Object... args) {
        try {
            Method method = Class.forName(owner).getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
