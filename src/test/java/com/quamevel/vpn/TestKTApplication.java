package com.quamevel.vpn;

import android.provider.Settings;

import testsupport.AndroidKeyStoreStandIn;

/**
 * The application under Robolectric (which takes Test + the manifest's application class by
 * itself): the app's encrypted preferences need the Keystore, which the app's start already uses
 * when it sets the config defaults; and a device has an Android ID, which Robolectric's leaves
 * empty (DeviceInfo reads it from the System table).
 */
public class TestKTApplication extends KTApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        Settings.System.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        super.onCreate();
    }
}
