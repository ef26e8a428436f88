/*
 * Robolectric test that EncryptedPrefDelegate stores a property's value so that neither the value
 * nor the property name appears in plain text in the __encrypt_sp__ preferences, while a new
 * delegate for the same property still reads the value back.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPrefDelegateTest {
    @Test
    public void valuesAreStoredEncryptedAndReadBack() {
        AndroidKeyStoreStandIn.install();
        // Java has no property syntax, so a Kotlin property reference for token is built by hand.
        // The assertions below show the name is not stored as plain text.
        KProperty token = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(getClass()), "token", "getToken()Ljava/lang/String;");
        // The constructor argument is the default returned while nothing is stored.
        EncryptedPrefDelegate<String> delegate = new EncryptedPrefDelegate<>("");
        assertEquals("", delegate.getValue(this, token));
        delegate.setValue(this, token, "secret-value");
        // A second delegate instance reads the value, so it must come from storage and not from
        // the first instance.
        assertEquals("secret-value", new EncryptedPrefDelegate<>("").getValue(this, token));

        // The map's toString covers both keys and values, so one string search checks both.
        String raw = RuntimeEnvironment.getApplication().getSharedPreferences("__encrypt_sp__", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw.contains("secret-value"));
        assertFalse(raw.contains("token"));
    }
}
