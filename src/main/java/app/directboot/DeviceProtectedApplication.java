/*
 * Application whose base context is the given context's device-protected storage, so files and
 * preferences reached through it stay readable before the user first unlocks the device.
 */
package app.directboot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

@SuppressLint({"Registered"})
@TargetApi(24)
public final class DeviceProtectedApplication extends Application {
    public DeviceProtectedApplication(Context context) {
        super();
        attachBaseContext(context.createDeviceProtectedStorageContext());
    }

    // Keeps callers on the device-protected storage context.
    @Override
    public Context getApplicationContext() {
        return this;
    }
}
