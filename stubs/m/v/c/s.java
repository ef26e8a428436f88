package m.v.c;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KDeclarationContainer;

/** Stand-in for the shrunk name of kotlin.jvm.internal.PropertyReference1Impl. */
public class s extends PropertyReference1Impl implements m.z.i_2 {
    public s(KDeclarationContainer owner, String name, String signature) {
        super(owner, name, signature);
    }
}
