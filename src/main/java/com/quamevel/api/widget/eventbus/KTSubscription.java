/*
 * Binds one subscriber object to one reflective Method and a KTThreadMode. KTEventDispatcher reads
 * the mode through getThreadMode to choose a handler, and that handler then calls invoke on the
 * posting thread, the main handler or the executor. Equality ignores the thread mode and the
 * method's parameter types. Two subscriptions on the same subscriber object with methods of the
 * same name are therefore equal and hash alike.
 */
package com.quamevel.api.widget.eventbus;

import app.json.FileLogger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.lang.reflect.Method;

public final class KTSubscription {

    public final Object subscriber;

    public final Method targetMethod;

    public final KTThreadMode threadMode;

    /**
     * Checks run in the order subscriber, targetMethod, threadMode, so with several nulls only the
     * first is reported. All three fields are final afterwards.
     */
    public KTSubscription(Object subscriber, Method targetMethod, KTThreadMode threadMode) {
        if (subscriber == null) {
            Intrinsics.checkNotNullParameter(subscriber, "subscriber");
            throw null;
        } else if (targetMethod == null) {
            Intrinsics.checkNotNullParameter(targetMethod, "targetMethod");
            throw null;
        } else if (threadMode != null) {
            this.subscriber = subscriber;
            this.targetMethod = targetMethod;
            this.threadMode = threadMode;
        } else {
            Intrinsics.checkNotNullParameter(threadMode, "threadMode");
            throw null;
        }
    }

    /**
     * targetMethod must accept event as its single argument. Any Exception from reflection or the
     * subscriber goes to FileLogger and is not rethrown, so later subscribers in a POST dispatch
     * still run.
     */
    public final void invoke(Object event) {
        if (event != null) {
            try {
                // Method.invoke wraps whatever the subscriber throws in InvocationTargetException,
                // so the subscriber's own error is the cause of the logged exception.
                targetMethod.invoke(subscriber, event);
            } catch (Exception e) {
                FileLogger.INSTANCE.logException(e);
            }
        } else {
            Intrinsics.checkNotNullParameter(event, "event");
            throw null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Reflection.getOrCreateKotlinClass(obj.getClass()) != Reflection.getOrCreateKotlinClass(KTSubscription.class)) {
            return false;
        }
        KTSubscription other = (KTSubscription) obj;
        // subscriber is compared by reference, not with its own equals, so two equal but distinct
        // subscriber objects give unequal subscriptions.
        if (subscriber != other.subscriber || !Intrinsics.areEqual(targetMethod.getName(), other.targetMethod.getName())) {
            return false;
        }
        return true;
    }

    public final Object getSubscriber() {
        return subscriber;
    }

    public final KTThreadMode getThreadMode() {
        return threadMode;
    }

    @Override
    public int hashCode() {
        // Hashes what equals compares: the subscriber and the method name.
        return targetMethod.getName().hashCode() + ((subscriber.hashCode() + 217) * 31);
    }
}
