/*
 * Builds a support email that carries a block of device diagnostics and hands it to an email app.
 * sendFeedbackEmail gathers the SIM country and operator from DeviceInfo, the package name and
 * version from the package manager, the connection kind from NetworkState, and the SDK level,
 * model, a hashed device code and the default locale. It writes them as HTML-style lines and then
 * passes the text to sendEmail. sendEmail starts an ACTION_SENDTO activity from the AppContext
 * context.
 */
package app.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import app.lifecycle.AppContext;
import app.json.FileLogger;

public final class FeedbackMailer {
	public static final FeedbackMailer INSTANCE = new FeedbackMailer();

	public final void sendFeedbackEmail() {
		AppContext.Companion app = AppContext.Companion;
		String to = new StringBuilder("support@").append(AppContext.supportDomain).toString();
		String title = "AndroidFeedback";
		// The four leading line breaks leave empty space above the dashed separator, so the
		// diagnostics sit below whatever the user types; every later field ends with "<br/>\n".
		StringBuilder body = new StringBuilder("<br/>\n<br/>\n<br/>\n<br/>\n-------------------------------------<br/>\n").append("country: ");
		DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
		body.append(deviceInfo.getSimCountry()).append("<br/>\n").append("pkg_name: ")
				.append(app.getContext().getPackageName()).append("<br/>\n").append("app_version: ");
		String versionName;
		try {
			versionName = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0).versionName;
		} catch (Exception e) {
			FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
			// A null name is still appended, and StringBuilder writes it as the text "null".
			versionName = null;
		}
		// Name and code are joined with a dot, so versionName "1.2" and versionCode 7 print as
		// "1.2.7".
		body.append(versionName).append(".");

		int versionCode;
		try {
			AppContext.Companion appForCode = AppContext.Companion;
			versionCode = appForCode.getContext().getPackageManager().getPackageInfo(appForCode.getContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
			// A missing package gives -1, which prints as, for example, "1.2.-1".
			versionCode = -1;
		}
		body.append(versionCode).append("<br/>\n").append("mccmnc: ").append(deviceInfo.getSimOperator())
				.append("<br/>\n").append("network_type: ");

		NetworkState networkState = NetworkState.INSTANCE;
		String networkType;
		// Type 1 maps to wifi and type 0 to no net; every other value counts as mobile data.
		if (networkState.getNetworkType() == 1) {
			networkType = "wifi";
		} else if (networkState.getNetworkType() != 0 && networkState.getNetworkType() != 1) {
			networkType = "mobile data";
		} else {
			networkType = "no net";
		}

		body.append(networkType).append("<br/>\n").append("sdk_version: ").append(Build.VERSION.SDK_INT).append("<br/>\n")
				.append("model: ").append(Build.MODEL).append("<br/>\n").append("code: ")
				.append(Math.abs(deviceInfo.getAndroidId().hashCode())).append("<br/>\n").append("local_string: ")
				.append(Locale.getDefault());
		sendEmail(to, title, body.toString());
	}

	public final void sendEmail(String to, String title, String body) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		// The mailto: data limits ACTION_SENDTO to apps that handle email.
		emailIntent.setData(Uri.parse("mailto:" + to));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		// Android needs NEW_TASK when startActivity is called from a context that is not an
		// Activity, such as the application context.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContext.Companion.getContext().startActivity(emailIntent);
	}
}
