/*
 * Update prompt built on BaseDialog that shows a remote-configured, HTML-formatted release
 * description together with an ignore checkbox. OK sends the user to the app's store listing when
 * DeviceInfo reports Google availability, and to a web page otherwise. Cancel logs the choice and,
 * when the checkbox is activated, stores the version code from remote config in AppConfig. Both
 * handlers return Unit, so the dialog closes after either button.
 */
package app.feedback.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AnalyticsLogger;
import app.config.AppConfig;
import app.config.ConfigManager;
import app.lifecycle.AppContext;
import app.device.DeviceInfo;
import app.device.ResourceUtils;

import com.quamevel.vpn.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

/**
 * 更新提示的dialog
 */

public final class UpdateDialog extends BaseDialog {

    public final View rootView;
    public final LinearLayout ignoreCheckLayout;
    public final TextView contentTextView;

    public UpdateDialog (Activity activity) {

        super (activity);

        rootView = LayoutInflater.from (activity).inflate (R.layout.dialog_update, null);
        ResourceUtils res = ResourceUtils.INSTANCE;

        ((ImageView) rootView.findViewById (R.id.iv_update_rocket))
                .setImageDrawable (res.getTintedDrawable (R.drawable.ic_update_rocket, R.color.color_dialog_text_default));
        rootView.findViewById (R.id.v_update_check).setBackground (res.getTintedDrawable (R.drawable.drawable_check, -1));
        ((TextView) rootView.findViewById (R.id.tv_update_ignore_check)).setTextColor (res.getColor (R.color.color_dialog_text_default));

        // Clicking the row flips its activated state through IgnoreToggle; that state is the only
        // record of whether the box is checked, and the cancel handler reads it.
        ignoreCheckLayout = rootView.findViewById (R.id.ly_update_ignore_check);
        ignoreCheckLayout.setOnClickListener (IgnoreToggle.instance);

        TextView updateContentTv = rootView.findViewById (R.id.tv_update_content);
        updateContentTv.setTextColor (res.getColor (R.color.color_dialog_text_default));

        contentTextView = updateContentTv;

        // The description is fetched once, at construction, so a config change made afterwards
        // does not show in a dialog that already exists.
        contentTextView.setText (Html.fromHtml(
                ConfigManager.INSTANCE.fetchValue ("_current_version_description", false)
        ));

        // Assigned directly because show() applies the title, whereas the button setters below
        // take effect immediately.
        title = res.getString (R.string.str_global_new_version);
        contentView = rootView;
        setCancelText (res.getString (R.string.str_global_cancel));
        setOkText (res.getString (R.string.str_global_update));

        final class GoToUpdateAction extends Lambda implements Function1 {
            GoToUpdateAction () {
                super (1);
            }

            @Override
            public Object invoke (Object o) {

                AnalyticsLogger.logEvent (AnalyticsLogger.instance, "dialog_update_go_market", false, 2);
                DeviceInfo deviceInfo = DeviceInfo.INSTANCE;

                // The URI carries the package name both as the listing id and as a percent-encoded
                // referrer value; the new-task flag is needed when the starting context is not an
                // activity.
                if (deviceInfo.getHasGoogle()) {
                    Uri uri = Uri.parse("market://details?id=" + AppContext.Companion.getContext().getPackageName() +
                            "&referrer=utm_source" + "%3D" + AppContext.Companion.getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The intent is restricted to one store package first; if that start throws,
                    // the restriction is dropped so any handler of market URIs can take it, and a
                    // second failure is swallowed.
                    try {
                        intent.setPackage("com.android.vending");
                        AppContext.Companion.getContext().startActivity(intent);
                    } catch (Exception ignored) {
                        intent.setPackage(null);
                        try {
                            AppContext.Companion.getContext().startActivity(intent);
                        } catch (Exception noMarket) {
                        }
                    }
                }
                else {
                    // The page path stays empty unless the package name matches the one checked
                    // below. For that package, a language starting with uppercase "ZH" picks the
                    // Chinese page: "ZH-CN" gives /apps/zh-vpn.html, while "zh" gives
                    // /apps/vpn.html because the match is case-sensitive.
                    String pkName = UpdateDialog.this.getContext().getPackageName();
                    // only this package has its own page on the site
                    String page = pkName == null || !pkName.equals("com.example.vpn") ? ""
                            : StringsKt.startsWith(deviceInfo.getLanguage (), "ZH", false) ? "/apps/zh-vpn.html" : "/apps/vpn.html";

                    Uri uri = Uri.parse(AppContext.scheme + "://" + AppContext.host + page);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Started from the dialog's activity, so this intent needs no new-task flag.
                    activity.startActivity(intent);
                }

                return Unit.INSTANCE;
            }
        }
        setOkHandler (new GoToUpdateAction ());

        // remembers the offered version when the ignore box is checked
        final class IgnoreAction extends Lambda implements Function1 {
            IgnoreAction () {
                super (1);
            }

            @Override
            public Object invoke (Object o) {
                AnalyticsLogger logger = AnalyticsLogger.instance;
                AnalyticsLogger.logEvent (logger, "dialog_update_cancel", false, 2);
                // The cancel event is logged whether or not the box is checked; the ignore event
                // and the stored code depend on the row's activated state.
                if (UpdateDialog.this.ignoreCheckLayout.isActivated ()) {
                    AnalyticsLogger.logEvent (logger, "dialog_update_ignore", false, 2);
                    // The code comes from the same remote config that supplied the description.
                    int versionCode = ConfigManager.INSTANCE.getInt ("_current_version_code", false);
                    AppConfig.instance.setIgnoreNotificationUpdateCode (versionCode);
                }
                return Unit.INSTANCE;
            }
        }
        cancelHandler = new IgnoreAction ();

    }
}
