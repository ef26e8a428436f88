/*
 * Value type that pairs an event Class with an int id. equals matches on the id and the class
 * name, and hashCode mixes both the same way KTSubscription mixes its fields.
 */
package com.quamevel.api.widget.eventbus;

import kotlin.jvm.internal.Intrinsics;

public final class KTEventType {

    public final Class<?> eventClass;

    public final int id;

    public KTEventType(Class<?> eventClass, int id) {
        if (eventClass != null) {
            this.eventClass = eventClass;
            this.id = id;
            return;
        }
        Intrinsics.checkNotNullParameter(eventClass, "eventClass");
        throw null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass().getName() != KTEventType.class.getName()) {
            return false;
        }
        KTEventType other = (KTEventType) obj;
        if (id == other.id && Intrinsics.areEqual(eventClass.getName(), other.eventClass.getName())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Integer.valueOf(id).hashCode() is simply id, so for id 3 and a class hash of 100 the
        // result is 3 + (100 + 217) * 31 = 9830.
        return Integer.valueOf(id).hashCode() + ((eventClass.hashCode() + 217) * 31);
    }
}
