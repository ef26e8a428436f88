/*
 * Click handler for three SlideMenu link rows, picking help, share or privacy behaviour from its
 * kind code. It keeps no reference to the menu and starts everything from the application context,
 * so one static instance per kind is shared.
 */
package app.luckydraw.popup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quamevel.kutogroup.KTActivityPrivacyPolicy;
import com.quamevel.vpn.R;

import app.config.AnalyticsLogger;
import app.device.FeedbackMailer;
import app.device.ResourceUtils;
import app.lifecycle.AppContext;

public final class SlideMenuLinkListener implements View.OnClickListener {
    public final int kind;

    public static final SlideMenuLinkListener HELP_US;
    public static final SlideMenuLinkListener SHARE;
    public static final SlideMenuLinkListener PRIVACY_POLICY;

    public SlideMenuLinkListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_help_us", false, 2);
                // Sends the feedback email; any exception is taken as a missing mail client and
                // shown as a short toast.
                try {
                    FeedbackMailer.INSTANCE.sendFeedbackEmail();
                } catch (Exception e) {
                    String msg = ResourceUtils.INSTANCE.getString(R.string.str_global_no_email_client);
                    Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                String title = ResourceUtils.INSTANCE.getString(R.string.app_name);
                // Shares a plain text link with the app name as subject.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_TASK is required when starting from the application
                // context. This entry logs no analytics event.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://www.appmaker.example/apps/vpn.html");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                AppContext.getContext().startActivity(shareIntent);
                return;
            case 2:
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_policy", false, 2);
                Context context = AppContext.getContext();
                Intent intent = new Intent();
                intent.setClass(AppContext.getContext(), KTActivityPrivacyPolicy.class);
                // Opens the privacy policy screen; NEW_TASK is needed because the application
                // context starts it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return;
        }
        // An unknown kind raises a NullPointerException through throw null.
        throw null;
    }
    static {
        // Kinds 0, 1 and 2 map to help, share and privacy policy, matching the switch cases above.
        HELP_US = new SlideMenuLinkListener(0);
        SHARE = new SlideMenuLinkListener(1);
        PRIVACY_POLICY = new SlideMenuLinkListener(2);
    }
}
