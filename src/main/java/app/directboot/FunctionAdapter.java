package app.directboot;

import java.util.function.Function;

public final class FunctionAdapter<T, R> implements Function<T, R> {
    public final m.v.b.a supplier;

    public FunctionAdapter(m.v.b.a supplier) {
        this.supplier = supplier;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final R apply(T t) {
        // The input t is ignored, and each call returns whatever the supplier produces.
        return (R) this.supplier.invoke();
    }
}
