/*
 * Declares a static INSTANCE field that is initialised to null.
 */
package app.device;

import java.util.HashMap;

public final class MapRegistry {
	public static final MapRegistry INSTANCE = null;

	static {
		new HashMap<>();
		new HashMap<>();
	}
}
