package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import app.guard.UserAccountManager;
import model.UserInfo;
import app.lifecycle.AppContext;
import app.json.FileLogger;
import app.event.bus.EventBus;
import app.net.request.HttpRequest;
import app.main.core.common.net.RequestClient;
import app.device.DeviceInfo;
import app.device.CryptoUtils;
import app.storage.EncryptedPrefDelegate;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import d.c.a.a.c0;
import d.c.a.a.d0;
import d.c.a.a.d_2;
import d.c.a.a.e;
import d.c.a.a.g;
import d.c.a.a.k_2;
import d.c.a.a.q_2;
import d.c.a.a.s;
import d.c.a.a.u;
import d.c.a.a.x;
import d.c.a.a.y;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import m.b0.h_2;
import m.o_2;
import m.v.b.l_2;
import m.v.c.f;
import m.v.c.j_2;
import m.v.c.m_2;
import m.v.c.v;
import m.v.c.w;
import m.z.i_2;

import org.json.JSONObject;

/**
 * Owns the billing client, the cached purchase and the sync state. The shared object is instance,
 * created during class initialisation.
 */
public final class PurchaseManager implements k_2 {
    public static final i_2[] delegates;
    public final EncryptedPrefDelegate gpCache$delegate = new EncryptedPrefDelegate<>("");
    public final EncryptedPrefDelegate gpLastCheckTime$delegate = new EncryptedPrefDelegate<>(0L);
    public final EncryptedPrefDelegate gpLastToken$delegate = new EncryptedPrefDelegate<>("");
    public final d.c.a.a.c billingClient;
    public boolean syncing;
    public boolean consuming;
    public int promo;
    public final ArrayList<m.v.b.a<o_2>> pendingActions = new ArrayList<>();
    public final ArrayList<l_2<Purchase, o_2>> purchaseListeners = new ArrayList<>();
    public static final PurchaseManager.PurchaseEncoder purchaseCache;
    public static final PurchaseManager instance;
    public static final EncryptedPrefDelegate syncedDataStore;

    static {
        // Index order matters: 0 is _GPLastToken, 1 is _GPLastCheckTime and 2 is _GPCache. Every
        // delegate access below relies on these indexes.
        i_2[] properties = new i_2[3];
        m_2 lastTokenRef = new m_2(v.a(PurchaseManager.class), "_GPLastToken", "get_GPLastToken()Ljava/lang/String;");
        w factory = v.a;
        Objects.requireNonNull(factory);
        properties[0] = lastTokenRef;
        m_2 lastCheckTimeRef = new m_2(v.a(PurchaseManager.class), "_GPLastCheckTime", "get_GPLastCheckTime()J");
        Objects.requireNonNull(factory);
        properties[1] = lastCheckTimeRef;
        m_2 cacheRef = new m_2(v.a(PurchaseManager.class), "_GPCache", "get_GPCache()Ljava/lang/String;");
        Objects.requireNonNull(factory);
        properties[2] = cacheRef;
        delegates = properties;
        // purchaseCache is assigned before instance, and syncedDataStore only after it. So
        // syncedDataStore is still null while the constructor and its startConnection call run.
        purchaseCache = new PurchaseEncoder(null);
        instance = new PurchaseManager();
        syncedDataStore = new EncryptedPrefDelegate<>("");
    }

    /**
     * Requires an application Context and throws IllegalArgumentException without one. Connecting
     * starts at once, so first use of the class begins billing setup.
     */
    public PurchaseManager() {
        try {
            Context context = AppContext.AppContext2.getApplicationContext();
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            d_2 client = new d_2(null, true, context, this);
            j_2.b(client, "BillingClient.newBuilder\u2026er(this)\n        .build()");
            billingClient = client;
            startConnection();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final boolean isReady() {
        return this.billingClient.a();
    }

    public final void setGpCache(String value) {
        j_2.f(value, "<set-?>");
        EncryptedPrefDelegate cacheDelegate = this.gpCache$delegate;
        cacheDelegate.setValue(this, delegates[2], value);
    }

    public final String getGpCache() {
        return (String) this.gpCache$delegate.getValue(this, delegates[2]);
    }

    /**
     * Handles each delivered purchase only when billingResult.a is 0 and the list is non-null.
     * Anything else is dropped and no listener is notified.
     */
    @Override
    public void a(g billingResult, List<Purchase> purchases) {
        j_2.f(billingResult, "billingResult");
        if (billingResult.a == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // Unacknowledged purchases are consumed or acknowledged first. That call returns
                // without acting if another one is still in flight.
                if (!purchase.c()) {
                    this.consumeOrAcknowledge(purchase);
                }

                ArrayList<String> skus = purchase.b();
                j_2.b(skus, "it");
                boolean consumable;
                // The purchase counts as consumable when h_2.d holds for its first SKU with "_pd".
                // An empty SKU list counts as not consumable.
                if (!skus.isEmpty()) {
                    String sku = skus.get(0);
                    j_2.b(sku, "it[0]");
                    consumable = h_2.d(sku, "_pd", false, 2);
                } else {
                    consumable = false;
                }

                if (consumable) {
                    PurchaseManager.PurchaseEncoder encoder = purchaseCache;
                    if (encoder == null) {
                        throw null;
                    }

                    j_2.f(purchase, "purchase");
                    // Stores the two values joined by "\n", the form parsePurchase reads back as
                    // exactly two parts. A newline inside either value would make the cache
                    // unreadable.
                    this.setGpCache(AppContext.AppContext2.getCodec().encode(purchase.a + "\n" + purchase.b));
                    this.syncPurchaseWithServer();
                }

                // 每次购买都调用回调
                for (l_2<Purchase, o_2> listener : this.purchaseListeners) {
                    listener.invoke(purchase);
                }
            }

        }
    }

    /**
     * Consumes or acknowledges one purchase, with at most one request at a time. consuming is set
     * here and cleared only by the result listener.
     */
    public final void consumeOrAcknowledge(Purchase it) {
        j_2.f(it, "it");
        if (!this.billingClient.a()) {
            return;
        }

        if (this.consuming) {
            return;
        }

        this.consuming = true;

        ArrayList<String> skus = it.b();
        j_2.b(skus, "it");
        boolean consumable;
        if (!skus.isEmpty()) {
            String sku = skus.get(0);
            j_2.b(sku, "it[0]");
            consumable = h_2.d(sku, "_pd", false, 2);
        } else {
            consumable = false;
        }

        String token = it.a();
        if (consumable) {
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }

            d.c.a.a.h_2 params = new d.c.a.a.h_2();
            params.a = token;
            j_2.b(params, "ConsumeParams.newBuilder\u2026\n                .build()");
            d.c.a.a.c client = this.billingClient;
            d.c.a.a.i_2 listener = new d.c.a.a.i_2() {
                @Override
                public final void g(g billingResult, String consumeToken) {
                    j_2.f(billingResult, "billingResult");
                    j_2.f(consumeToken, "<anonymous parameter 1>");
                    PurchaseManager.this.consuming = false;
                }
            };

            d_2 clientImpl = (d_2)client;
            g response;
            if (!clientImpl.a()) {
                response = s.m;
            } else {
                // A non-null result from f means the request was queued and the listener runs
                // later. Otherwise the listener is called right here with an error response, which
                // still clears consuming.
                if (clientImpl.f(new y(clientImpl, params, listener), 30000L, new c0(listener, params), clientImpl.c()) != null) {
                    return;
                }

                response = clientImpl.e();
            }

            listener.g(response, params.a);
        } else {
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }

            d.c.a.a.a params = new d.c.a.a.a();
            params.a = token;
            j_2.b(params, "AcknowledgePurchaseParam\u2026\n                .build()");
            d.c.a.a.c client = this.billingClient;
            d.c.a.a.b listener = new d.c.a.a.b() {
                @Override
                public final void b(g it) {
                    j_2.f(it, "it");
                    PurchaseManager.this.consuming = false;
                }
            };

            d_2 clientImpl = (d_2)client;
            g response;
            if (!clientImpl.a()) {
                response = s.m;
            } else if (TextUtils.isEmpty(params.a)) {
                d.d.b.b.i.j.a.f("BillingClient", "Please provide a valid purchase token.");
                response = s.j;
            } else if (!clientImpl.k) {
                response = s.b;
            } else {
                // Same rule as for consuming: non-null means the listener is called later,
                // otherwise it is called below and consuming is cleared.
                if (clientImpl.f(new x(clientImpl, params, listener), 30000L, new d.c.a.a.w(listener), clientImpl.c()) != null) {
                    return;
                }

                response = clientImpl.e();
            }

            listener.b(response);
        }

    }

    /**
     * Checks purchase history at most once per hour (3,600,000 ms).
     */
    public final void queryPurchaseHistory() {
        if (!this.billingClient.a()) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - ((Number)this.gpLastCheckTime$delegate.getValue(this, delegates[1])).longValue() < 3600000L) {
            return;
        }

        // Stores now minus 55 minutes, so an unanswered or failed query can retry after 5 minutes.
        // For example, a call at 10:00 stores 9:05, which allows the next call at 10:05. Success
        // below stores the current time, giving a full hour.
        long nextCheckTime = System.currentTimeMillis() - 3600000L + 300000L;
        this.gpLastCheckTime$delegate.setValue(this, delegates[1], nextCheckTime);
        d.c.a.a.c client = this.billingClient;
        d.c.a.a.j_2 listener = new d.c.a.a.j_2() {
            @Override
            public final void c(g result, List<PurchaseHistoryRecord> history) {
                j_2.f(result, "result");
                if (result.a == 0) {
                    PurchaseManager manager = PurchaseManager.this;
                    long currentTime = System.currentTimeMillis();
                    manager.gpLastCheckTime$delegate.setValue(manager, delegates[1], currentTime);
                    // Only the newest record, at index 0, is examined. It is cached and synced
                    // only if its token differs from the last token the server confirmed.
                    if (history != null && history.size() > 0) {
                        PurchaseHistoryRecord record = history.get(0);
                        String lastToken = (String) manager.gpLastToken$delegate.getValue(manager, delegates[0]);
                        j_2.b(record, "item");
                        JSONObject recordJson = record.c;
                        // Falls back from "token" to "purchaseToken".
                        if (!j_2.a(lastToken, recordJson.optString("token", recordJson.optString("purchaseToken")))) {
                            PurchaseManager.PurchaseEncoder encoder = purchaseCache;
                            String origin = record.a;
                            j_2.b(origin, "item.originalJson");
                            String signature = record.b;
                            j_2.b(signature, "item.signature");
                            if (encoder == null) {
                                throw null;
                            }

                            j_2.f(origin, "origin");
                            j_2.f(signature, "sig");
                            manager.setGpCache(AppContext.AppContext2.getCodec().encode(origin + "\n" + signature));
                            manager.syncPurchaseWithServer();
                        }
                    } else {
                        // An empty history clears both the cached purchase and the remembered
                        // token.
                        manager.setGpCache("");
                        Objects.requireNonNull(manager);
                        j_2.f("", "<set-?>");
                        manager.gpLastToken$delegate.setValue(manager, delegates[0], "");
                    }
                }

            }
        };
        d_2 clientImpl = (d_2)client;
        g response;
        if (!clientImpl.a()) {
            response = s.m;
        } else {
            if (clientImpl.f(new d.c.a.a.m_2(clientImpl, "inapp", listener), 30000L, new d0(listener), clientImpl.c()) != null) {
                return;
            }

            response = clientImpl.e();
        }

        // Immediate failures report null history.
        listener.c(response, null);
    }

    /**
     * Starts the billing service connection. The setup listener gets either an immediate result
     * below or, after a successful bind, a later one.
     */
    public final void startConnection() {
        d.c.a.a.c client = this.billingClient;
        e setupFinishedListener = new e() {
            @Override
            public void d(g billingResult) {
                j_2.f(billingResult, "billingResult");
                if (billingResult.a == 0) {
                    // Queued actions run only after a setup result with code 0, and are then
                    // dropped. After any other result they stay queued for a later successful
                    // setup.
                    for (m.v.b.a<o_2> action : PurchaseManager.this.pendingActions) {
                        action.invoke();
                    }
                    PurchaseManager.this.pendingActions.clear();
                }

            }

            @Override
            public void f() {
            }
        };
        d_2 clientImpl = (d_2)client;
        g response;
        if (clientImpl.a()) {
            d.d.b.b.i.j.a.e("BillingClient", "Service connection is valid. No need to re-initialize.");
            response = s.l;
        } else if (clientImpl.a_4 == 1) {
            d.d.b.b.i.j.a.f("BillingClient", "Client is already in the process of connecting to billing service.");
            response = s.d;
        } else if (clientImpl.a_4 == 3) {
            d.d.b.b.i.j.a.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            response = s.m;
        } else {
            clientImpl.a_4 = 1;
            d.c.a.a.v receiverHolder = clientImpl.d_4;
            u receiver = receiverHolder.b;
            Context context = receiverHolder.a;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // receiver.b ensures the update receiver is registered only once.
            if (!receiver.b) {
                context.registerReceiver(receiver.c.b, filter);
                receiver.b = true;
            }

            d.d.b.b.i.j.a.e("BillingClient", "Starting in-app billing setup.");
            clientImpl.g = new q_2(clientImpl, setupFinishedListener);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> services = clientImpl.e.getPackageManager().queryIntentServices(intent, 0);

            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String serviceName = serviceInfo.name;
                    String message;
                    // Binds only to a named service inside the com.android.vending package.
                    if ("com.android.vending".equals(packageName) && serviceName != null) {
                        ComponentName component = new ComponentName(packageName, serviceName);
                        Intent bindIntent = new Intent(intent);
                        bindIntent.setComponent(component);
                        bindIntent.putExtra("playBillingLibraryVersion", clientImpl.b);
                        if (clientImpl.e.bindService(bindIntent, clientImpl.g, 1)) {
                            d.d.b.b.i.j.a.e("BillingClient", "Service was bonded successfully.");
                            return;
                        }

                        message = "Connection to Billing service is blocked.";
                    } else {
                        message = "The device doesn't have valid Play Store.";
                    }

                    d.d.b.b.i.j.a.f("BillingClient", message);
                }
            }

            // Any bind failure resets a_4 to 0, so a later startConnection can try again.
            clientImpl.a_4 = 0;
            d.d.b.b.i.j.a.e("BillingClient", "Billing service unavailable on device.");
            response = s.c;
        }

        setupFinishedListener.d(response);
    }

    /**
     * Returns the days left on the cached purchase, counted from its purchaseTime. It is 0 when
     * nothing is cached, the purchase has expired, or the SKU matches none of the three names.
     */
    public final int getRemainingDays() {
        if (this.getGpCache().length() == 0) {
            return 0;
        } else {
            Purchase purchase = purchaseCache.parsePurchase(this.getGpCache());
            String sku = "";
            // A cache that fails to parse or verify is cleared here, so callers may find the cache
            // emptied as a side effect.
            if (purchase != null && PurchaseManagerKt.verifyPurchase(purchase)) {
                ArrayList<String> skus = purchase.b();
                j_2.b(skus, "it");
                if (!skus.isEmpty()) {
                    sku = skus.get(0);
                }
                j_2.b(sku, "sku");
                int days;
                if (h_2.A(sku, "vpn_weekly", false, 2)) {
                    days = 7;
                } else if (h_2.A(sku, "vpn_monthly", false, 2)) {
                    days = 30;
                } else if (h_2.A(sku, "vpn_yearly", false, 2)) {
                    days = 365;
                } else {
                    days = 0;
                }

                // days*24*60 stays within int range (at most 525,600) before widening to long.
                // Example: vpn_monthly bought 10.5 days ago leaves 19.5 days, reported as 19 + 1 =
                // 20. Exactly 0 ms left still reports 1.
                long remainingTime = (long)((days * 24) * 60) * 60 * 1000
                        + purchase.c.optLong("purchaseTime") - System.currentTimeMillis();
                if (remainingTime >= 0L) {
                    return (int)(remainingTime / 86400000L) + 1;
                } else {
                    return 0;
                }
            } else {
                this.setGpCache("");
                return 0;
            }
        }
    }

    /**
     * First acknowledges owned purchases. Then, for a signed-in user with an unexpired cached
     * purchase, posts it to the server, one request at a time.
     */
    public final void syncPurchaseWithServer() {
        try {
            if (!instance.isReady()) {
                return;
            }

            Purchase.a queryResult = this.billingClient.b("inapp");
            j_2.b(queryResult, "billingClient.queryPurchases(SkuType.INAPP)");
            if (queryResult.b.a == 0) {
                List<Purchase> owned = queryResult.a;
                if (owned != null) {
                    for (Purchase item : owned) {
                        j_2.b(item, "item");
                        if (!item.c()) {
                            this.consumeOrAcknowledge(item);
                        }
                    }
                }
            }

            UserAccountManager accountManager = UserAccountManager.INSTANCE;
            if (accountManager.getUserInfo() == null) {
                return;
            }

            if (this.getGpCache().length() == 0) {
                return;
            }

            Purchase purchase = purchaseCache.parsePurchase(this.getGpCache());
            if (purchase == null) {
                this.setGpCache("");
                return;
            }

            // getRemainingDays may already have cleared the cache. Either way, an expired or
            // unverifiable purchase is dropped.
            if (this.getRemainingDays() == 0) {
                this.setGpCache("");
                return;
            }

            // syncing blocks overlapping requests. It is reset in the response callback for every
            // result code.
            if (this.syncing) {
                return;
            }

            this.syncing = true;

            JSONObject body = new JSONObject();
            DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
            body.put("country", deviceInfo.getSimCountry());
            Locale locale = Locale.getDefault();
            j_2.b(locale, "Locale.getDefault()");
            String language = locale.getLanguage();
            j_2.b(language, "Locale.getDefault().language");
            Locale usLocale = Locale.US;
            j_2.b(usLocale, "Locale.US");
            // Uppercased with Locale.US so the result does not depend on the device locale's case
            // rules.
            String upperLanguage = language.toUpperCase(usLocale);
            j_2.d(upperLanguage, "(this as java.lang.String).toUpperCase(locale)");
            body.put("lang", upperLanguage);
            AppContext.Companion appContext = AppContext.AppContext2;
            body.put("pkg", appContext.getApplicationContext().getPackageName());
            // Sends a hash of the Android ID, not the ID itself. Math.abs leaves Integer.MIN_VALUE
            // negative.
            body.put("device", String.valueOf(Math.abs(deviceInfo.getAndroidId().hashCode())));
            int versionCode;
            try {
                versionCode = appContext.getApplicationContext().getPackageManager().getPackageInfo(appContext.getApplicationContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                FileLogger.INSTANCE.logExceptionWithTag("KTSys", ex);
                // -1 is sent when the package lookup fails.
                versionCode = -1;
            }

            body.put("version", String.valueOf(versionCode));
            body.put("origin", purchase.a);
            body.put("sig", purchase.b);
            body.put("promo", this.promo);
            UserInfo userInfo = accountManager.getUserInfo();
            if (userInfo == null) {
                j_2.k();
                throw null;
            }

            body.put("id", userInfo.id);
            RequestClient client = RequestClient.client;
            HttpRequest request = new HttpRequest<>(String.class);
            request.url = d.c.b.a.a.G(new StringBuilder().append(AppContext.scheme).append("://").append("api").append('.'), AppContext.domain, "/sync");
            CryptoUtils codec = appContext.getCodec();
            String bodyText = body.toString();
            j_2.b(bodyText, "body.toString()");
            // The whole JSON body is sent encoded by the app codec, with a 10-second timeout.
            request.body = codec.encode(bodyText);
            request.timeout = 10000;
            request.running = true;
            final class SyncCallback extends m.v.c.k_2 implements m.v.b.p_2 {
                @Override
                public Object invoke(Object code, Object response) {
                    int resultCode = ((Number)code).intValue();
                    String resp = (String)response;
                    if (resultCode == 0) {
                        try {
                            JSONObject json = new JSONObject(resp);
                            // Only reply code 10000 clears the cache and remembers the token, so
                            // queryPurchaseHistory skips this purchase afterwards. Any other code
                            // keeps the cache for the next sync.
                            if (json.getInt("code") == 10000) {
                                PurchaseManager.this.setGpCache("");
                                PurchaseManager manager = PurchaseManager.this;
                                String token = purchase.a();
                                j_2.b(token, "purchase.purchaseToken");
                                Objects.requireNonNull(manager);
                                j_2.f(token, "<set-?>");
                                manager.gpLastToken$delegate.setValue(manager, delegates[0], token);
                                PurchaseManager.PurchaseEncoder encoder = purchaseCache;
                                String syncedData = json.getString("data");
                                j_2.b(syncedData, "json.getString(\"data\")");
                                encoder.setSyncedUserData(syncedData);
                                EventBus.INSTANCE.postEvent(596003);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // Reached for every outcome, including failed or malformed replies, so a new
                    // sync can start.
                    PurchaseManager.this.syncing = false;
                    return o_2.a;
                }

                public SyncCallback(JSONObject requestBody) {
                    super(2);
                }
            }
            request.callback = new SyncCallback(body);
            client.execute(request);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class PurchaseEncoder {
        public static final i_2[] $$delegatedProperties;

        static {
            i_2[] properties = new i_2[1];
            m_2 syncedDataRef = new m_2(v.a(PurchaseEncoder.class), "syncedUserData", "getSyncedUserData()Ljava/lang/String;");
            Objects.requireNonNull(v.a);
            properties[0] = syncedDataRef;
            $$delegatedProperties = properties;
        }

        public PurchaseEncoder(f marker) {
        }

        /**
         * Writes through syncedDataStore, which is still null during PurchaseManager construction.
         */
        public final void setSyncedUserData(String value) {
            j_2.f(value, "<set-?>");
            syncedDataStore.setValue(purchaseCache, $$delegatedProperties[0], value);
        }

        public PurchaseEncoder() {
        }

        /**
         * Returns null unless the decoded text yields exactly two parts around "\n", which become
         * the two Purchase arguments.
         */
        public final Purchase parsePurchase(String encoded) {
            j_2.f(encoded, "encoded");
            byte[] decoded = AppContext.AppContext2.getCodec().decode(encoded);
            List parts = h_2.z(new String(decoded, m.b0.a.a), new String[]{"\n"}, false, 0, 6);
            if (parts.size() == 2) {
                return new Purchase((String) parts.get(0), (String) parts.get(1));
            }

            return null;
        }
    }
}
