/*
 * Predicate that FieldCollector uses to choose which reflected fields to discard, so a true result
 * means the field is dropped.
 */
package app.device;

import java.lang.reflect.Field;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

// Matches fields whose name or type name contains '$', and serialVersionUID
public final class SyntheticFieldFilter extends Lambda<Boolean> implements Function1<Field, Boolean> {
	public static final SyntheticFieldFilter INSTANCE = new SyntheticFieldFilter();

	public SyntheticFieldFilter() {
		// Arity 1 tells the Kotlin Lambda base that invoke takes one argument.
		super(1);
	}

	@Override
	public Boolean invoke(Field it) {
		String name = it.getName();
		boolean nameHasDollar = StringsKt.contains(name, "$", false);
		Class<?> type = it.getType();
		String typeName = type.getName();
		// The non-short-circuit | evaluates both checks; nested types such as
		// "java.util.Map$Entry" and generated fields such as "this$0" both match.
		boolean hasDollar = nameHasDollar | StringsKt.contains(typeName, "$", false);
		return Intrinsics.areEqual(it.getName(), "serialVersionUID") | hasDollar;
	}
}
