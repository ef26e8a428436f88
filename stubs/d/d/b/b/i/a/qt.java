package d.d.b.b.i.a;

import android.content.Context;

/**
 * Stand-in for the shrunk name of Google Mobile Ads' settings manager, whose start-up AdManager
 * holds inlined (MobileAds.initialize). The stand-in ads need no set-up: starting only marks the
 * SDK started.
 */
public final class qt {
    private static final qt INSTANCE = new qt();

    /** Guards the start. */
    public final Object b = new Object();
    /** Starting. */
    public boolean d_4;
    /** Started. */
    public boolean e;
    /** The settings service, made by c(context). */
    public Service c;
    /** The start's status. */
    public pt g;

    private qt() {
    }

    public static qt a() {
        return INSTANCE;
    }

    public void c(Context context) {
        if (c == null) {
            c = new Service();
        }
    }

    /** The SDK's version. */
    public String b() {
        return "0";
    }

    public final class Service {
        /** Takes the mediation adapters' creator; the stand-in has no adapters. */
        public void w4(h50 adapterCreator) {
        }

        /** Starts the SDK. */
        public void b() {
            e = true;
            d_4 = false;
        }

        /** Takes the app id and a wrapped context; the stand-in needs neither. */
        public void K2(String appId, d.d.b.b.f.b<?> context) {
        }
    }
}
