/*
 * Kotlin property delegate that keeps a value in the shared preferences returned by AppContext,
 * under the property's own name as the key. Reads choose the typed getter from the runtime type of
 * defaultValue, and writes choose the typed putter from the value being stored. Only Long, String,
 * Integer, Boolean and Float are handled; any other type, including null, throws
 * IllegalArgumentException.
 */
package app.storage;

import android.content.SharedPreferences;

import app.lifecycle.AppContext;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class AppPrefDelegate<T> implements ReadWriteProperty<Object, T> {
	public final T defaultValue;

	@Override
	public T getValue(Object thisRef, KProperty<?> property) {
		String name = property.getName();
		T defaultValue = this.defaultValue;
		SharedPreferences preferences = AppContext.Companion.getPreferences();
		Object value;
		// Dispatch uses the default's type, not the stored type, so a key saved under another type
		// makes the platform getter throw ClassCastException.
		if (defaultValue instanceof Long) {
			value = preferences.getLong(name, ((Number) defaultValue).longValue());
		} else if (defaultValue instanceof String) {
			value = preferences.getString(name, (String) defaultValue);
			if (value == null) {
				// A null from getString is turned into an empty string, so callers of a String
				// delegate never see null.
				value = "";
			}
		} else if (defaultValue instanceof Integer) {
			value = preferences.getInt(name, ((Number) defaultValue).intValue());
		} else if (defaultValue instanceof Boolean) {
			value = preferences.getBoolean(name, (Boolean) defaultValue);
		} else {
			if (!(defaultValue instanceof Float)) {
				throw new IllegalArgumentException("This type can not be saved into Preferences");
			}

			value = preferences.getFloat(name, ((Number) defaultValue).floatValue());
		}

		return (T) value;
	}

	@Override
	public void setValue(Object thisRef, KProperty<?> property, T value) {
		String name = property.getName();
		SharedPreferences.Editor editor = AppContext.Companion.getPreferences().edit();
		SharedPreferences.Editor updatedEditor;
		// A null value matches no branch and throws.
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

		// apply updates the in-memory map at once and writes to disk in the background, so a later
		// getValue already sees the new value.
		updatedEditor.apply();
	}

	public AppPrefDelegate(T defaultValue) {
		this.defaultValue = defaultValue;
	}
}
