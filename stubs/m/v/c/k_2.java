package m.v.c;

import java.io.Serializable;

/**
 * Stand-in for the shrunk name of kotlin.jvm.internal.Lambda: the base of the function objects,
 * holding their arity. Its subclasses take their function type from the interface they implement.
 */
public abstract class k_2 implements Serializable {
    private final int arity;

    public k_2(int arity) {
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }
}
