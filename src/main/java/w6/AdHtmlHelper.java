package w6;

import android.text.TextUtils;

/**
 * The self-promotion interstitial's page: the intent extra EXTRA_DATA names the promoted page,
 * which getAdHtml frames to fill the screen.
 */
public final class AdHtmlHelper {
    public static final String EXTRA_DATA = "data";
    public static final AdHtmlHelper Companion = new AdHtmlHelper();

    public String getAdHtml(String data) {
        return "<html><body style=\"margin:0\"><iframe src=\"" + TextUtils.htmlEncode(data)
                + "\" style=\"border:0;width:100%;height:100%\"></iframe></body></html>";
    }
}
