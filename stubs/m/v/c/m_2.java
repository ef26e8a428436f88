/*
 * Adds only the m.z.i_2 interface to Kotlin's MutablePropertyReference1Impl.
 */
package m.v.c;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KDeclarationContainer;

/** Stand-in for the shrunk name of kotlin.jvm.internal.MutablePropertyReference1Impl. */
public class m_2 extends MutablePropertyReference1Impl implements m.z.i_2 {
    public m_2(KDeclarationContainer owner, String name, String signature) {
        super(owner, name, signature);
    }
}
