package com.quamevel.vpn;

import testsupport.AndroidKeyStoreStandIn;

/**
 * The application under Robolectric (which takes Test + the manifest's application class by
 * itself): the app's encrypted preferences need the Keystore, which the app's start already uses
 * when it sets the config defaults.
 */
public class TestKTApplication extends KTApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        super.onCreate();
    }
}
