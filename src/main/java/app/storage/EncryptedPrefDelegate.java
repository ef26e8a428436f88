/*
 * Same typed read and write dispatch as AppPrefDelegate, keyed by property name, but backed by
 * encrypted shared preferences. Each delegate instance has its own Lazy, which runs
 * MasterKeyProvider the first time getValue or setValue is called on that instance. Every instance
 * builds preferences over the same "__encrypt_sp__" file, so delegates share their stored keys.
 * Errors from key or keystore setup come out of the first access.
 */
package app.storage;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class EncryptedPrefDelegate<T> implements ReadWriteProperty<Object, T> {
	/**
	 * Kotlin reflection handle for the delegated "sp" property, built once in the static block.
	 */
	public static final KProperty[] delegatedProperties;
	public final T defaultValue;
	public final Lazy spLazy$delegate;

	static {
		KProperty[] properties = new KProperty[1];
		PropertyReference1Impl spProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EncryptedPrefDelegate.class), "sp", "getSp()Landroid/content/SharedPreferences;");
		properties[0] = spProperty;
		delegatedProperties = properties;
	}

	@Override
	public T getValue(Object thisRef, KProperty<?> property) {
		String name = property.getName();
		T defaultValue = this.defaultValue;
		Lazy spLazy = this.spLazy$delegate;
		KProperty spProperty = delegatedProperties[0];
		// The first call blocks while the keystore key and the Tink keysets are set up; kotlin
		// lazy is synchronized by default, so concurrent first calls do not build it twice.
		SharedPreferences sp = (SharedPreferences) spLazy.getValue();
		Object value;
		if (defaultValue instanceof Long) {
			value = sp.getLong(name, ((Number) defaultValue).longValue());
		} else if (defaultValue instanceof String) {
			value = sp.getString(name, (String) defaultValue);
			if (value == null) {
				// Maps a null string to empty, as the plain delegate does.
				value = "";
			}
		} else if (defaultValue instanceof Integer) {
			value = sp.getInt(name, ((Number) defaultValue).intValue());
		} else if (defaultValue instanceof Boolean) {
			value = sp.getBoolean(name, (Boolean) defaultValue);
		} else {
			if (!(defaultValue instanceof Float)) {
				throw new IllegalArgumentException("This type can not be saved into Preferences");
			}

			value = sp.getFloat(name, ((Number) defaultValue).floatValue());
		}

		return (T) value;
	}

	@Override
	public void setValue(Object thisRef, KProperty<?> property, T value) {
		String name = property.getName();
		Lazy spLazy = this.spLazy$delegate;
		KProperty spProperty = delegatedProperties[0];
		SharedPreferences.Editor editor = ((SharedPreferences) spLazy.getValue()).edit();
		SharedPreferences.Editor updatedEditor;
		// Dispatch is on the runtime type of value, so a null value throws.
		if (value instanceof Long) {
			updatedEditor = editor.putLong(name, ((Number) value).longValue());
		} else if (value instanceof String) {
			updatedEditor = editor.putString(name, (String) value);
		} else if (value instanceof Integer) {
			updatedEditor = editor.putInt(name, ((Number) value).intValue());
		} else if (value instanceof Boolean) {
			updatedEditor = editor.putBoolean(name, (Boolean) value);
		} else {
			if (!(value instanceof Float)) {
				throw new IllegalArgumentException("This type can not be saved into Preferences");
			}

			updatedEditor = editor.putFloat(name, ((Number) value).floatValue());
		}

		updatedEditor.apply();
	}

	public EncryptedPrefDelegate(T defaultValue) {
		this.defaultValue = defaultValue;
		// The setup is deferred until first use, so constructing the delegate does no keystore or
		// file work.
		this.spLazy$delegate = LazyKt.lazy(MasterKeyProvider.INSTANCE);
	}
}
