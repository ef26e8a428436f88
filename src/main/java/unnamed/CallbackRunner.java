/*
 * Runs a stored callback on a thread or queue that accepts a Runnable. The constructor fixes a
 * mode and a target, and run casts the target to ResultCallbackHolder, reads its callback and
 * invokes it with a Boolean chosen by the mode.
 */
package unnamed;

import m.o_2;
import m.v.b.l_2;

public final class CallbackRunner implements Runnable {
    @Override
    public final void run() {
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        // Any mode outside 0 to 3 ends here, because throwing null raises a
                        // NullPointerException.
                        throw null;
                    }

                    // A target that is not a ResultCallbackHolder fails this cast, and a null
                    // callback makes run do nothing.
                    l_2 callback = ((ResultCallbackHolder) target).callback;
                    if (callback != null) {
                        // The returned value is cast but never used afterwards.
                        o_2 result = (o_2) callback.invoke(Boolean.FALSE);
                    }
                } else {

                    l_2 callback = ((ResultCallbackHolder) target).callback;
                    if (callback != null) {
                        o_2 result = (o_2) callback.invoke(Boolean.FALSE);
                    }
                }
            } else {
                l_2 callback = ((ResultCallbackHolder) target).callback;
                if (callback != null) {
                    o_2 result = (o_2) callback.invoke(Boolean.FALSE);
                }
            }
        } else {
            l_2 callback = ((ResultCallbackHolder) target).callback;
            if (callback != null) {
                o_2 result = (o_2) callback.invoke(Boolean.TRUE);
            }
        }
    }

    /**
     * Nothing is checked here; a bad mode or target only fails later when run is called.
     */
    public CallbackRunner(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // 0 reports true to the callback, 1 to 3 report false
    public final int mode;
    public final Object target;
}
