/*
 * Java Function whose apply ignores its argument and returns the wrapped Kotlin supplier's result,
 * cast unchecked to the result type.
 */
package app.directboot;

import java.util.function.Function;

import kotlin.jvm.functions.Function0;

public final class FunctionAdapter<T, R> implements Function<T, R> {
    public final Function0 supplier;

    public FunctionAdapter(Function0 supplier) {
        this.supplier = supplier;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final R apply(T t) {
        return (R) this.supplier.invoke();
    }
}
