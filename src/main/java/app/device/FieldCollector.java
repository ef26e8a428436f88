/*
 * Gathers the declared fields of a class and of each superclass through recursion, with the
 * subclass fields first. It drops every field that SyntheticFieldFilter matches. The filter also
 * runs on each recursive level's own result.
 */
package app.device;

import java.lang.reflect.Field;
import java.util.ArrayList;

import kotlin.collections.ArraysKt;

public final class FieldCollector {

	public static final ArrayList<Field> collectFields(Class<?> cls) {
		ArrayList fields = new ArrayList<>();
		Field[] declaredFields = cls.getDeclaredFields();
		fields.addAll(ArraysKt.asList(declaredFields));
		// Recursion ends at a class with no superclass, such as Object.
		if (cls.getSuperclass() != null) {
			Class<?> superclass = cls.getSuperclass();
			fields.addAll(collectFields(superclass));
		}

		SyntheticFieldFilter filter = SyntheticFieldFilter.INSTANCE;
		// Keep only the fields the filter does not match
		ArrayList keptFields = new ArrayList<>();
		for (Object field : fields) {
			if (!filter.invoke((Field) field)) {
				keptFields.add(field);
			}
		}
		return keptFields;
	}
}
