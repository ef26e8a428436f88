/*
 * Full-screen side menu popup that shows VIP status and a list of settings rows, each bound in the
 * constructor to a handler that reads or writes Settings2. Switch rows share the stateless
 * listeners of SlideMenuSwitchListener and link rows those of SlideMenuLinkListener. Plain actions
 * use SlideMenuClickListener with an action code and this menu as target. Closing through dismiss
 * plays a slide-out animation on the panel before the window is really removed.
 */
package app.luckydraw.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevel.kutogroup.view.KTViewSettings;
import com.quamevel.kutogroup.view.KTViewSwitch;
import com.quamevel.vpn.KTActivityMain;
import com.quamevel.vpn.user.KTActivityUserCenter;

import androidx.core.app.NotificationManagerCompat;

import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.lifecycle.AppContext;
import app.config.AnalyticsLogger;
import app.config.ConfigManager;
import app.info.AppInfo;
import app.device.DeviceInfo;
import app.device.ResourceUtils;
import app.feedback.dialog.BaseDialog;
import app.feedback.dialog.LoadingPopup;
import app.guard.PackageScanner;
import app.guard.ProfileManager;
import app.guard.UserAccountManager;
import app.billing.PurchaseManager;
import app.json.FileLogger;
import app.ui.anim.AnimationListenerAdapter;
import model.UserInfo;
import net.selrelix.VipUtils;
import settings.Settings2;
import com.quamevel.vpn.R;

/**
 * The window fills the parent; the visible panel is slideLayout, and the area around it belongs to
 * the content root.
 */
public final class SlideMenu extends PopupWindow {
    public final TextView userCenterView;
    public final KTViewSettings appModeSetting;
    public final KTViewSettings smartProxySetting;
    public final KTViewSettings startupSetting;
    public final KTViewSettings keepConnectionSetting;
    public final KTViewSettings helpUsSetting;
    public final KTViewSettings shareSetting;
    public final KTViewSettings shareToPcSetting;
    public final KTViewSettings parentProxySetting;
    public final KTViewSettings privacyPolicySetting;
    public final KTViewSettings updateSetting;
    public final ImageView vipIcon;
    public final TextView vipDaysText;
    public final LinearLayout slideLayout;


    /**
     * Activity used to inflate the layout, start screens and host dialogs; SlideMenuClickListener
     * also reads it.
     */
    public final Activity activity;

    /**
     * True while the slide-out animation runs, so repeated dismiss calls do nothing until it ends.
     */
    public boolean isDismissing = false;

    public SlideMenu(Activity activity) {
        super(View.inflate(activity, R.layout.dialog_slide, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        this.activity = activity;

        slideLayout = getContentView().findViewById(R.id.ly_slide);
        userCenterView = getContentView().findViewById(R.id.tv_user_center);
        appModeSetting = getContentView().findViewById(R.id.vs_app_mode);

        smartProxySetting = getContentView().findViewById(R.id.vs_smart_proxy);
        startupSetting = getContentView().findViewById(R.id.vs_startup);

        keepConnectionSetting = getContentView().findViewById(R.id.vs_keep_connection);

        helpUsSetting = getContentView().findViewById(R.id.vs_help_us);
        shareSetting = getContentView().findViewById(R.id.vs_share);
        shareToPcSetting = getContentView().findViewById(R.id.vs_share_to_pc);
        parentProxySetting = getContentView().findViewById(R.id.vs_parent_proxy);
        privacyPolicySetting = getContentView().findViewById(R.id.vs_privacy_policy);
        updateSetting = getContentView().findViewById(R.id.vs_update);

        vipIcon = getContentView().findViewById(R.id.iv_vip_icon);
        vipDaysText = getContentView().findViewById(R.id.tv_slide_vip_days);

        // Focusable so the popup takes input focus, including the back key, over the activity.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());

        // A tap on the content root, outside the rows' own click handlers, closes the menu through
        // action 1.
        getContentView().setOnClickListener(new SlideMenuClickListener(1, this));

        // During the VIP grace period the icon is activated and the remaining VIP days are shown;
        // otherwise the days text is removed from the layout.
        if (VipUtils.isInGracePeriod()) {
            vipIcon.setActivated(true);
            vipDaysText.setVisibility(View.VISIBLE);
            vipDaysText.setText(ResourceUtils.INSTANCE.getFormattedString(
                    R.string.str_slide_vip_days, VipUtils.getRemainingVipDays()));
        } else {
            vipIcon.setActivated(false);
            vipDaysText.setVisibility(View.GONE);
        }

        userCenterView.setOnClickListener(new SlideMenuClickListener(2, this));
        // The app mode switch starts checked when the stored proxy app list is a non-empty string.
        KTViewSettings.setSwitchChecked$default(appModeSetting, Settings2.INSTANCE.getProxyApps().length() > 0, false, 2);
        appModeSetting.setCheckStateListener(new AppModeSwitchListener(this) {
            @Override
            public Unit invoke(KTViewSwitch switchView, Boolean isChecked) {
                // Turning it on opens a LoadingPopup handled by DialogClickHandler; turning it off
                // clears the app list and re-activates the profile with the main screen's canStop
                // flag.
                if (isChecked) {
                    LoadingPopup dialog = new LoadingPopup(activity, new DialogClickHandler(this));
                    dialog.adjustPadding();

                } else {
                    Settings2.INSTANCE.setProxyApps("");
                    ProfileManager.INSTANCE.activateProfile(KTActivityMain.Companion.getConnectionState().canStop);
                }
                return Unit.INSTANCE;
            }
        });
        appModeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_app_mode", false, 2);
                // With an app list already stored, the click loads the internet app list inside a
                // LoadingPopup and opens AppModeDialog; with none, it just flips the inner switch.
                boolean hasConfig = Settings2.INSTANCE.getProxyApps().length() > 0;
                if (hasConfig) {
                    LoadingPopup dialog = new LoadingPopup(activity, new LoadingPopup.LoadingCallback() {
                        @Override
                        public void onShown(LoadingPopup dialog) {
                            new AppModeDialog(activity).show();
                            dismiss();
                        }

                        @Override
                        public Object evaluate(LoadingPopup dialog) {
                            // Only the size of the loaded list is logged, and Unit is returned.
                            List<AppInfo> list = PackageScanner.INSTANCE.getInternetAppList();
                            FileLogger.INSTANCE.logInfoMessage(new StringBuilder("app list size=").append(list.size()).toString());
                            return Unit.INSTANCE;
                        }
                    });
                    dialog.adjustPadding();

                } else {
                    // Reads the switch's current state from the cached view and writes back its
                    // opposite.
                    boolean checked = !((KTViewSwitch) appModeSetting.findCachedView(R.id.sw_settings_switch)).getChecked();
                    ((KTViewSwitch) appModeSetting.findCachedView(R.id.sw_settings_switch)).setChecked(checked);
                }

            }
        });


        // Smart proxy and startup rows use the shared listeners; their initial states come
        // straight from Settings2.
        KTViewSettings.setSwitchChecked$default(smartProxySetting,
                Settings2.INSTANCE.isSmartProxy(), false, 2);
        smartProxySetting.setCheckStateListener(SlideMenuSwitchListener.SMART_PROXY_LISTENER);
        KTViewSettings.setSwitchChecked$default(startupSetting, Settings2.INSTANCE.getAutoConnectWhenStartup(), false, 2);
        startupSetting.setCheckStateListener(SlideMenuSwitchListener.AUTO_START_LISTENER);
        KTViewSettings.setSwitchChecked$default(keepConnectionSetting, Settings2.INSTANCE.getKeepConnectionAfterScreenOff(), false, 2);

        keepConnectionSetting.setCheckStateListener(new Function2<KTViewSwitch, Boolean, Unit>() {
            @Override
            public Unit invoke(KTViewSwitch switchView, Boolean isChecked) {
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_keep", false, 2);

                // Access is granted while the VIP expiry is in the future, or for
                // PurchaseManager's remaining days after it; with no user or no expiry date, the
                // expiry counts as 0.
                boolean hasAccess = false;
                long time = System.currentTimeMillis();
                UserInfo userInfo = UserAccountManager.INSTANCE.getUserInfo();
                Date expireDate;
                long expireTime;
                if (userInfo != null && (expireDate = userInfo.vip_expire_time) != null) {
                    expireTime = expireDate.getTime();
                } else {
                    expireTime = 0L;
                }
                if (time < expireTime) {
                    hasAccess = true;
                } else {
                    // access also lasts a configured number of days after the VIP expiry
                    long expiration = 0L;
                    UserInfo currentUserInfo = UserAccountManager.INSTANCE.getUserInfo();
                    Date currentExpireDate;
                    if (currentUserInfo != null && (currentExpireDate = currentUserInfo.vip_expire_time) != null) {
                        expiration = currentExpireDate.getTime();
                    }
                    // Example: expiry at time T and getRemainingDays() returning 3 gives access
                    // until T + 3 × 86400000 = T + 259200000 ms.
                    hasAccess = System.currentTimeMillis() < expiration + PurchaseManager.instance.getRemainingDays() * 86400000L;
                }
                if (hasAccess) {
                    // The setting is saved before the notification check, so it stays saved even
                    // when notifications are off and the warning is shown.
                    Settings2.INSTANCE.setKeepConnectionAfterScreenOff(isChecked);
                    Context context = AppContext.getContext();

                    // With notifications disabled for the app, a dialog shows the warning and its
                    // OK button runs OpenNotificationSettings.
                    if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                        BaseDialog dialog = new BaseDialog(activity);
                        dialog.bodyText = ResourceUtils.INSTANCE.getString(R.string.str_notification_warning);
                        dialog.setOkText(ResourceUtils.INSTANCE.getString(R.string.str_global_allow));
                        dialog.setOkHandler(new OpenNotificationSettings(dialog));
                        dialog.show();
                    }
                } else {
                    // Without access the setting is not written; the user center opens and the
                    // menu closes.
                    activity.startActivity(new Intent(activity, KTActivityUserCenter.class));
                    dismiss();
                }
                return Unit.INSTANCE;
            }
        });

        // The red point shows until the share-to-PC entry is first clicked. Action 3 sets the
        // flag, and the point is only read here, when the menu is built.
        shareToPcSetting.setRedPoint(!Settings2.INSTANCE.getHasClickShare());

        // Actions 3 and 4 open the share and parent proxy screens without closing the menu.
        shareToPcSetting.setOnClickListener(new SlideMenuClickListener(3, this));
        parentProxySetting.setOnClickListener(new SlideMenuClickListener(4, this));

        // These three rows use shared static instances that hold no reference to the menu.
        helpUsSetting.setOnClickListener(SlideMenuLinkListener.HELP_US);
        shareSetting.setOnClickListener(SlideMenuLinkListener.SHARE);
        privacyPolicySetting.setOnClickListener(SlideMenuLinkListener.PRIVACY_POLICY);

        // The update row gets a red point when the configured version code is above 1559, the
        // build number in the fixed description below.
        int availableVersionCode = ConfigManager.INSTANCE.getInt("_current_version_code", false);
        updateSetting.setRedPoint(availableVersionCode > 1559);
        // The description appends the absolute hash of the Android ID to the version text.
        updateSetting.setDesc("V2.2.8.1559-" + Math.abs(DeviceInfo.INSTANCE.getAndroidId().hashCode()));
        updateSetting.setOnClickListener(new SlideMenuClickListener(0, this));
    }


    @Override
    public void dismiss() {
        // A second call during the animation returns at once, so the animation is not restarted.
        if (isDismissing)
            return;
        isDismissing = true;
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // The window is removed only when the animation ends; the flag is cleared first so
                // a later showing can be dismissed again.
                SlideMenu.super.dismiss();
            }
        });
        slideLayout.startAnimation(animation);
    }
}
