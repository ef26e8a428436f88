/*
 * Shows a promo list screen. initView styles the status bar, binds a lazily created PromoAdapter
 * to the vl_promo_list grid, then fills it with promos fetched for the stored user. The user
 * record is parsed from Settings2 JSON into UserAccountManager.cachedUserInfo, and its id is
 * posted as a "promo_list" request. Both the request's result and the no-user path go through the
 * PromoListLoaded callback, which hands the promos to the adapter and dismisses the loading popup.
 * Any throwable from initView is rethrown unchecked.
 */
package com.quamevel.vpn.user;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.main.feature.adapter.PromoAdapter;
import app.device.ResourceUtils;
import app.feedback.dialog.LoadingPopup;
import app.guard.PromoCallback;
import app.guard.UserAccountManager;
import app.json.FileLogger;
import app.json.JsonConverter;
import app.list.animation.DragGridView;
import app.ui.list.adapter.BaseDataAdapter;
import com.quamevel.kutogroup.activity.KTActivityBase;
import com.quamevel.vpn.R;
import com.quamevel.vpn.global.bean.KTPromo;

import model.UserInfo;
import settings.Settings2;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.json.JSONObject;

public final class KTActivityPromo extends KTActivityBase {

    public static final KProperty[] $$delegatedProperties;
    public HashMap _$_findViewCache;
    /**
     * Built by AdapterFactory on the first getValue() and then reused, so the grid and the load
     * callback share one adapter instance.
     */
    public final Lazy adapter$delegate = LazyKt.lazy(AdapterFactory.INSTANCE);

    @Override
    public int getLayoutId() {
        return R.layout.activity_promo;
    }

    @Override
    public void initView(View view) {
        try {
            // White status bar; icon contrast follows the bar colour
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                Window window = getWindow();
                window.setStatusBarColor(Color.WHITE);
                // The light-status-bar flag only exists from API 23 on, so older devices get just
                // the bar colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    View decorView = getWindow().getDecorView();
                    if (!ResourceUtils.INSTANCE.isLightColor(Color.WHITE)) {
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) > 0) {
                        // XOR toggles the flag, so the test above lets it run only when the flag
                        // is already set, which makes it a clear.
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() ^ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (_$_findViewCache == null) {
                _$_findViewCache = new HashMap<>();
            }
            // Views are cached by id, so findViewById runs only on the first lookup of
            // vl_promo_list.
            View cachedView = (View) _$_findViewCache.get(R.id.vl_promo_list);
            if (cachedView == null) {
                cachedView = findViewById(R.id.vl_promo_list);
                _$_findViewCache.put(R.id.vl_promo_list, cachedView);
            }
            // This cast fails if vl_promo_list in the layout is not a DragGridView.
            DragGridView vl_promo_list = (DragGridView) cachedView;
            vl_promo_list.setAdapter((PromoAdapter) adapter$delegate.getValue());
            final LoadingPopup loadingPopup = new LoadingPopup(this, null);
            loadingPopup.adjustPadding();
            UserAccountManager manager = UserAccountManager.INSTANCE;

            // Fills the adapter with the loaded promos and closes the loading popup
            final class PromoListLoaded extends Lambda implements Function1 {
                PromoListLoaded() {
                    super(1);
                }

                @Override
                public Object invoke(Object result) {
                    // A null result, as passed when there is no stored user, yields an empty list
                    // rather than an error.
                    KTPromo[] promos = (KTPromo[]) result;
                    BaseDataAdapter adapter = (PromoAdapter) adapter$delegate.getValue();
                    ArrayList list = new ArrayList<>();
                    if (promos != null) {
                        list.addAll(ArraysKt.asList(promos));
                    }
                    adapter.setItems(list);
                    adapter.refresh(false);
                    // Both the empty path and the loaded path end here, so the popup is dismissed
                    // in either case.
                    loadingPopup.dismissSafely(true);
                    return Unit.INSTANCE;
                }
            }

            PromoListLoaded callback = new PromoListLoaded();
            JSONObject object = new JSONObject();
            // Settings are parsed only while the cache is empty. A null result is stored too, so a
            // later call reads the settings again.
            if (UserAccountManager.cachedUserInfo == null) {
                Settings2 settings = Settings2.INSTANCE;
                String value = settings.getUserInfo();
                UserInfo parsed;
                try {
                    // An empty string means there is no stored user. A string that fails to parse
                    // is logged and is also treated as no user.
                    if (value.length() != 0) {
                        parsed = JsonConverter.fromJson(value, UserInfo.class);
                    } else {
                        parsed = null;
                    }
                } catch (Exception e) {
                    FileLogger.INSTANCE.logException(e);
                    parsed = null;
                }
                UserAccountManager.cachedUserInfo = parsed;
            }
            UserInfo user = UserAccountManager.cachedUserInfo;
            // With no stored user there is nothing to ask for: the list stays empty.
            if (user == null) {
                callback.invoke(null);
                return;
            }
            // The request body carries only the user's id, under the key "id".
            object.put("id", user.id);
            // The server result is delivered through a PromoCallback built around PromoListLoaded.
            manager.postRequest(true, "promo_list", object, new PromoCallback(callback));
        } catch (Throwable thrown) {
            // Checked exceptions, such as a JSONException from put, leave initView without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getLogTag() {
        return "KTActivityPromo";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Builds the reference for the delegated "adapter" property when the class loads and
        // stores it in $$delegatedProperties.
        PropertyReference1Impl adapterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(KTActivityPromo.class), "adapter", "getAdapter()Lcom/quamevel/vpn/adapter/KTAdapterPromo;");

        $$delegatedProperties = new KProperty[]{adapterProperty};
    }
}
