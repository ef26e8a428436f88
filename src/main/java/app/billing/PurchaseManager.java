/*
 * Keeps one app-wide Google Play BillingClient connection, finishes incoming purchases by
 * consuming or acknowledging them, and forwards a cached purchase to the app's /sync endpoint.
 * Purchases arrive through the listener method a or through queryPurchaseHistory. A qualifying
 * purchase is stored in the encrypted gpCache, encoded as its original JSON, a newline and its
 * signature. syncPurchaseWithServer then posts it with device, locale and user fields. A positive
 * server reply clears gpCache, records the token in gpLastToken so history queries skip it, and
 * hands the returned data to PurchaseEncoder. The consuming and syncing flags keep at most one
 * consume/acknowledge request and one sync request outstanding from this object.
 */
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
import app.net.request.HttpClient;
import app.device.DeviceInfo;
import app.device.CryptoUtils;
import app.storage.EncryptedPrefDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import d.c.a.a.e;
import d.c.a.a.g;
import d.c.a.a.k_2;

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

public final class PurchaseManager implements k_2 {
    /**
     * Property references passed to the EncryptedPrefDelegate calls: index 0 goes with
     * gpLastToken, 1 with gpLastCheckTime and 2 with gpCache, matching the names given in the
     * static block, so every getter and setter must use these indexes.
     */
    public static final i_2[] delegates;
    /**
     * Encoded purchase waiting to be synced. The empty string means nothing is pending, and both
     * getRemainingDays and syncPurchaseWithServer return early on it.
     */
    public final EncryptedPrefDelegate gpCache$delegate = new EncryptedPrefDelegate<>("");
    /**
     * Milliseconds since the epoch against which queryPurchaseHistory measures its one-hour gap.
     * After a query is started it holds a backdated value; see queryPurchaseHistory.
     */
    public final EncryptedPrefDelegate gpLastCheckTime$delegate = new EncryptedPrefDelegate<>(0L);
    /**
     * Token of the last purchase the server accepted. queryPurchaseHistory skips a history record
     * carrying this token, and an empty history resets it to empty.
     */
    public final EncryptedPrefDelegate gpLastToken$delegate = new EncryptedPrefDelegate<>("");
    public final BillingClient billingClient;
    /**
     * True from the moment a sync request is built until its callback runs. While set,
     * syncPurchaseWithServer returns before building another request.
     */
    public boolean syncing;
    /**
     * True while a consume or acknowledge request is outstanding; it is cleared only inside that
     * request's listener.
     */
    public boolean consuming;
    /**
     * Sent as the promo field of every sync body. Nothing in this class assigns it, so it stays 0
     * unless set from outside.
     */
    public int promo;
    /**
     * Run in order and then cleared once startConnection's setup callback reports a of 0.
     */
    public final ArrayList<m.v.b.a<o_2>> pendingActions = new ArrayList<>();
    public final ArrayList<kotlin.jvm.functions.Function1<Purchase, kotlin.Unit>> purchaseListeners = new ArrayList<>();
    /**
     * Shared parser and accessor for the synced data; syncedDataStore is read and written with
     * this object as owner.
     */
    public static final PurchaseManager.PurchaseEncoder purchaseCache;
    /**
     * Built during class initialisation, so loading this class already opens the billing
     * connection.
     */
    public static final PurchaseManager instance;
    /**
     * Assigned after instance is built, so the constructor must not reach PurchaseEncoder's synced
     * data, or it would meet a null store.
     */
    public static final EncryptedPrefDelegate syncedDataStore;

    static {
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
        purchaseCache = new PurchaseEncoder(null);
        instance = new PurchaseManager();
        syncedDataStore = new EncryptedPrefDelegate<>("");
    }

    public PurchaseManager() {
        try {
            // A null application context ends construction with IllegalArgumentException. Thrown
            // during static initialisation of instance, it surfaces as
            // ExceptionInInitializerError.
            Context context = AppContext.getContext().getApplicationContext();
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            // The builder receives this object through setListener, so purchase results come back
            // through a.
            BillingClient client = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            j_2.b(client, "BillingClient.newBuilder\u2026er(this)\n        .build()");
            billingClient = client;
            // The connection starts at once; the methods that need it check isReady and do nothing
            // until setup completes.
            startConnection();
        } catch (Throwable thrown) {
            // Rethrows any Throwable, checked ones included, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    public final boolean isReady() {
        return this.billingClient.isReady();
    }

    public final void setGpCache(String value) {
        j_2.f(value, "<set-?>");
        EncryptedPrefDelegate cacheDelegate = this.gpCache$delegate;
        cacheDelegate.setValue(this, delegates[2], value);
    }

    public final String getGpCache() {
        return (String) this.gpCache$delegate.getValue(this, delegates[2]);
    }

    public final String getGpLastToken() {
        return (String) this.gpLastToken$delegate.getValue(this, delegates[0]);
    }

    public final long getGpLastCheckTime() {
        return ((Number) this.gpLastCheckTime$delegate.getValue(this, delegates[1])).longValue();
    }

    @Override
    public void a(g billingResult, List<Purchase> purchases) {
        j_2.f(billingResult, "billingResult");
        if (billingResult.a == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // consumeOrAcknowledge may skip this purchase if another request is still
                // outstanding or the client is not ready.
                if (!purchase.isAcknowledged()) {
                    this.consumeOrAcknowledge(purchase);
                }

                ArrayList<String> skus = purchase.getSkus();
                j_2.b(skus, "it");
                boolean consumable;
                if (!skus.isEmpty()) {
                    String sku = skus.get(0);
                    j_2.b(sku, "it[0]");
                    // A purchase whose first SKU passes h_2.d with "_pd" counts as consumable, and
                    // an empty SKU list never does. The same test in consumeOrAcknowledge decides
                    // between consume and acknowledge.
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
                    // parsePurchase relies on exactly this two-part layout of JSON, newline and
                    // signature. The sync runs at once so the server sees the new purchase.
                    this.setGpCache(AppContext.getCodec().encode(purchase.getOriginalJson() + "\n" + purchase.getSignature()));
                    this.syncPurchaseWithServer();
                }

                // 每次购买都调用回调
                for (kotlin.jvm.functions.Function1<Purchase, kotlin.Unit> listener : this.purchaseListeners) {
                    listener.invoke(purchase);
                }
            }

        }
    }

    /**
     * Consumable purchases go to consumeAsync and all others to acknowledgePurchase. Nothing
     * happens when the client is not ready or an earlier request is outstanding, so in a loop only
     * the first purchase is sent until its listener clears consuming.
     */
    public final void consumeOrAcknowledge(Purchase it) {
        j_2.f(it, "it");
        if (!this.billingClient.isReady()) {
            return;
        }

        if (this.consuming) {
            return;
        }

        // Set before the request, so a second call made before the listener fires returns early.
        this.consuming = true;

        ArrayList<String> skus = it.getSkus();
        j_2.b(skus, "it");
        boolean consumable;
        if (!skus.isEmpty()) {
            String sku = skus.get(0);
            j_2.b(sku, "it[0]");
            consumable = h_2.d(sku, "_pd", false, 2);
        } else {
            consumable = false;
        }

        String token = it.getPurchaseToken();
        if (consumable) {
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }

            d.c.a.a.h_2 params = new d.c.a.a.h_2();
            params.a = token;
            j_2.b(params, "ConsumeParams.newBuilder\u2026\n                .build()");
            BillingClient client = this.billingClient;
            d.c.a.a.i_2 listener = new d.c.a.a.i_2() {
                @Override
                public final void g(g billingResult, String consumeToken) {
                    j_2.f(billingResult, "billingResult");
                    j_2.f(consumeToken, "<anonymous parameter 1>");
                    // Cleared whatever billingResult says, so after a failed consume the next call
                    // can try again.
                    PurchaseManager.this.consuming = false;
                }
            };

            client.consumeAsync(params.c(), listener);
        } else {
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }

            d.c.a.a.a params = new d.c.a.a.a();
            params.a = token;
            j_2.b(params, "AcknowledgePurchaseParam\u2026\n                .build()");
            BillingClient client = this.billingClient;
            d.c.a.a.b listener = new d.c.a.a.b() {
                @Override
                public final void b(g it) {
                    j_2.f(it, "it");
                    // Same reset on the acknowledge path. A purchase left unacknowledged is picked
                    // up again by the loop in syncPurchaseWithServer.
                    PurchaseManager.this.consuming = false;
                }
            };

            client.acknowledgePurchase(params.c(), listener);
        }

    }

    /**
     * Checks purchase history at most about once an hour and caches the first record unless the
     * server has already accepted its token.
     */
    public final void queryPurchaseHistory() {
        if (!this.billingClient.isReady()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Returns if less than 3600000 ms, one hour, has passed since gpLastCheckTime.
        if (now - ((Number)this.gpLastCheckTime$delegate.getValue(this, delegates[1])).longValue() < 3600000L) {
            return;
        }

        // Backdates the stored time by 55 minutes, so without a successful reply the next attempt
        // is allowed after 5 minutes. Starting at T stores T - 3300000, and a call at T + 300000
        // sees exactly 3600000 elapsed and proceeds. A successful reply overwrites this with the
        // real time, so the next check waits a full hour.
        long nextCheckTime = System.currentTimeMillis() - 3600000L + 300000L;
        this.gpLastCheckTime$delegate.setValue(this, delegates[1], nextCheckTime);
        BillingClient client = this.billingClient;
        d.c.a.a.j_2 listener = new d.c.a.a.j_2() {
            @Override
            public final void c(g result, List<PurchaseHistoryRecord> history) {
                j_2.f(result, "result");
                // Only a reply with result.a of 0 changes anything; any other reply leaves the
                // backdated time and both caches untouched.
                if (result.a == 0) {
                    PurchaseManager manager = PurchaseManager.this;
                    long currentTime = System.currentTimeMillis();
                    manager.gpLastCheckTime$delegate.setValue(manager, delegates[1], currentTime);
                    if (history != null && history.size() > 0) {
                        PurchaseHistoryRecord record = history.get(0);
                        String lastToken = (String) manager.gpLastToken$delegate.getValue(manager, delegates[0]);
                        j_2.b(record, "item");
                        // Only the first record is examined; if its token equals gpLastToken,
                        // nothing is cached.
                        if (!j_2.a(lastToken, record.getPurchaseToken())) {
                            PurchaseManager.PurchaseEncoder encoder = purchaseCache;
                            String origin = record.getOriginalJson();
                            j_2.b(origin, "item.originalJson");
                            String signature = record.getSignature();
                            j_2.b(signature, "item.signature");
                            if (encoder == null) {
                                throw null;
                            }

                            j_2.f(origin, "origin");
                            j_2.f(signature, "sig");
                            // Same encoding as in a, followed by a sync attempt.
                            manager.setGpCache(AppContext.getCodec().encode(origin + "\n" + signature));
                            manager.syncPurchaseWithServer();
                        }
                    } else {
                        // An empty or null history clears both the pending cache and the last
                        // accepted token.
                        manager.setGpCache("");
                        Objects.requireNonNull(manager);
                        j_2.f("", "<set-?>");
                        manager.gpLastToken$delegate.setValue(manager, delegates[0], "");
                    }
                }

            }
        };
        // Only the "inapp" type is queried.
        client.queryPurchaseHistoryAsync("inapp", listener);
    }

    public final void startConnection() {
        BillingClient client = this.billingClient;
        e setupFinishedListener = new e() {
            @Override
            public void d(g billingResult) {
                j_2.f(billingResult, "billingResult");
                // A setup reply with any other value of a leaves pendingActions queued.
                if (billingResult.a == 0) {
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
        client.startConnection(setupFinishedListener);
    }

    /**
     * Returns the whole days left on the cached purchase, counting a partial day as a full one, or
     * 0 when nothing valid is cached.
     */
    public final int getRemainingDays() {
        if (this.getGpCache().length() == 0) {
            return 0;
        } else {
            Purchase purchase = purchaseCache.parsePurchase(this.getGpCache());
            String sku = "";
            // A cache that fails to parse or fails PurchaseVerifierKt.verifyPurchase is cleared
            // below, so it is not checked again.
            if (purchase != null && PurchaseVerifierKt.verifyPurchase(purchase)) {
                ArrayList<String> skus = purchase.getSkus();
                j_2.b(skus, "it");
                if (!skus.isEmpty()) {
                    sku = skus.get(0);
                }
                j_2.b(sku, "sku");
                int days;
                // The SKU is checked with h_2.A against "vpn_weekly", "vpn_monthly" and
                // "vpn_yearly" for 7, 30 or 365 days. Any other SKU gets 0 days and normally
                // yields 0.
                if (h_2.A(sku, "vpn_weekly", false, 2)) {
                    days = 7;
                } else if (h_2.A(sku, "vpn_monthly", false, 2)) {
                    days = 30;
                } else if (h_2.A(sku, "vpn_yearly", false, 2)) {
                    days = 365;
                } else {
                    days = 0;
                }

                // The int product days*24*60 is widened to long before the multiplication by
                // 60*1000, since 365 days in milliseconds (31536000000) exceeds the int range.
                long remainingTime = (long)((days * 24) * 60) * 60 * 1000
                        + purchase.getPurchaseTime() - System.currentTimeMillis();
                if (remainingTime >= 0L) {
                    // Integer division plus one rounds partial days up. A weekly purchase made 2.5
                    // days ago leaves 4.5 days, giving 4 + 1 = 5. At exactly the end of the period
                    // the result is still 1.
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
     * Finishes any unacknowledged owned purchases first. It then sends the cached purchase if a
     * user record exists, the cache parses, days remain and no sync is running. Each failed check
     * returns quietly, and an unparsable or expired cache is cleared.
     */
    public final void syncPurchaseWithServer() {
        try {
            // Readiness is read from the shared instance before any billing call.
            if (!instance.isReady()) {
                return;
            }

            // Runs even when nothing is cached, so every owned "inapp" purchase still
            // unacknowledged gets a consumeOrAcknowledge attempt.
            Purchase.PurchasesResult queryResult = this.billingClient.queryPurchases("inapp");
            j_2.b(queryResult, "billingClient.queryPurchases(SkuType.INAPP)");
            if (queryResult.getResponseCode() == 0) {
                List<Purchase> owned = queryResult.getPurchasesList();
                if (owned != null) {
                    for (Purchase item : owned) {
                        j_2.b(item, "item");
                        if (!item.isAcknowledged()) {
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

            // Clears an expired purchase; getRemainingDays already clears one that fails
            // verification.
            if (this.getRemainingDays() == 0) {
                this.setGpCache("");
                return;
            }

            if (this.syncing) {
                return;
            }

            // Set only after every early return above, so a skipped sync does not leave the flag
            // set.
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
            // Uppercased with Locale.US for locale-independent casing, so "en" becomes "EN".
            String upperLanguage = language.toUpperCase(usLocale);
            j_2.d(upperLanguage, "(this as java.lang.String).toUpperCase(locale)");
            body.put("lang", upperLanguage);
            AppContext.Companion appContext = AppContext.Companion;
            body.put("pkg", appContext.getContext().getPackageName());
            // The Android ID is sent only as the absolute value of its hash code. Math.abs leaves
            // Integer.MIN_VALUE negative, so a minus sign is still possible.
            body.put("device", String.valueOf(Math.abs(deviceInfo.getAndroidId().hashCode())));
            int versionCode;
            try {
                versionCode = appContext.getContext().getPackageManager().getPackageInfo(appContext.getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                FileLogger.INSTANCE.logExceptionWithTag("KTSys", ex);
                // The version is sent as -1 when the package lookup fails.
                versionCode = -1;
            }

            body.put("version", String.valueOf(versionCode));
            body.put("origin", purchase.getOriginalJson());
            body.put("sig", purchase.getSignature());
            body.put("promo", this.promo);
            // Read again because the earlier read was only tested for null; a null here ends in a
            // throw.
            UserInfo userInfo = accountManager.getUserInfo();
            if (userInfo == null) {
                j_2.k();
                throw null;
            }

            body.put("id", userInfo.id);
            HttpClient client = HttpClient.INSTANCE;
            HttpRequest request = new HttpRequest<>(String.class);
            // The URL is scheme + "://api." + domain + "/sync", with both parts taken from
            // AppContext.
            request.url = new StringBuilder().append(AppContext.scheme).append("://").append("api").append('.').append(AppContext.domain).append("/sync").toString();
            CryptoUtils.CustomBase64 codec = appContext.getCodec();
            String bodyText = body.toString();
            j_2.b(bodyText, "body.toString()");
            // The whole JSON body travels in request.extra, encoded with the app codec; the
            // timeout is set to 10000.
            request.extra = codec.encode(bodyText);
            request.timeout = 10000;
            request.running = true;
            final class SyncCallback extends m.v.c.k_2 implements m.v.b.p_2 {
                @Override
                public Object invoke(Object code, Object response) {
                    // Receives the request's numeric code and response text. Only code 0 together
                    // with a JSON code of 10000 counts as accepted.
                    int resultCode = ((Number)code).intValue();
                    String resp = (String)response;
                    if (resultCode == 0) {
                        try {
                            JSONObject json = new JSONObject(resp);
                            if (json.getInt("code") == 10000) {
                                // On acceptance the cache is cleared and the token is saved as
                                // gpLastToken, so queryPurchaseHistory will not cache the same
                                // record again. The reply's data string is then stored as synced
                                // user data, and event 596003 is posted.
                                PurchaseManager.this.setGpCache("");
                                PurchaseManager manager = PurchaseManager.this;
                                String token = purchase.getPurchaseToken();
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

                    // Reset whatever the outcome, including malformed JSON or a missing field
                    // swallowed by the catch above, so a later call can sync again.
                    PurchaseManager.this.syncing = false;
                    return o_2.a;
                }

                public SyncCallback(JSONObject requestBody) {
                    super(2);
                }
            }
            // The callback uses the purchase parsed above, so the token saved on acceptance is the
            // one that was sent.
            request.progressListener = new SyncCallback(body);
            client.execute(request);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Casts to an unchecked type parameter so a checked Throwable escapes without a throws clause.
     * It never returns; the RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds no state of its own: synced user data lives in the static syncedDataStore, and parsing
     * uses the app codec.
     */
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

        public final void setSyncedUserData(String value) {
            j_2.f(value, "<set-?>");
            // Writes go to the static store with purchaseCache as owner, so one value is shared.
            syncedDataStore.setValue(purchaseCache, $$delegatedProperties[0], value);
        }

        public PurchaseEncoder() {
        }

        /** The account data of the last purchase that the server confirmed, until it is bound. */
        public final String getSyncedUserData() {
            return (String) syncedDataStore.getValue(purchaseCache, $$delegatedProperties[0]);
        }

        /**
         * Reverses the encoding written by a and queryPurchaseHistory. It decodes the text with
         * the app codec, passes it with the "\n" separator to h_2.z, and builds a Purchase from
         * the JSON and signature. It returns null unless exactly two parts come back and the JSON
         * is valid.
         */
        public final Purchase parsePurchase(String encoded) {
            j_2.f(encoded, "encoded");
            byte[] decoded = AppContext.getCodec().decode(encoded);
            List parts = h_2.z(new String(decoded, m.b0.a.a), new String[]{"\n"}, false, 0, 6);
            if (parts.size() == 2) {
                try {
                    return new Purchase((String) parts.get(0), (String) parts.get(1));
                } catch (org.json.JSONException e) {
                    return null;
                }
            }

            return null;
        }
    }
}
