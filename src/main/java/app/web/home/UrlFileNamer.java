/*
 * Chooses a download file name from a URL, a Content-Disposition header and a MIME type, then
 * filters it to ASCII letters, digits and dots. Only the encoded-word and mail.google.com cases
 * return a name without that filter.
 */
package app.web.home;

import android.util.Base64;
import android.webkit.URLUtil;

import app.json.FileLogger;

import java.net.URL;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import m.v.c.j_2;

public final class UrlFileNamer {

    public static final UrlFileNamer instance = new UrlFileNamer();

    public final String resolveFileName(String url, String contentDisposition, String mimetype) {
        j_2.f(url, "url");

        String name;
        String numberPart;
        byte[] decodedBytes;
        String mp3;
        String name2;
        String nameStr = URLUtil.guessFileName(url, contentDisposition, null);

        // When the guess without a MIME type ends in .bin, the name is guessed again with the MIME
        // type.
        if (nameStr != null && StringsKt.endsWith(nameStr, ".bin", false)) {
            nameStr = URLUtil.guessFileName(url, contentDisposition, mimetype);
            j_2.b(nameStr, "name");
            // For an encoded-word name, the Base64 text runs from index 10 to two characters
            // before the last dot; e.g. with the last dot at 16, characters 10 to 13 are decoded
            // as UTF-8. It needs an end index above 10.
            if (StringsKt.startsWith(nameStr, "=?UTF-8?B?", false)) {
                int dotIndex = StringsKt.lastIndexOf(nameStr, '.', StringsKt.getLastIndex(nameStr), false) - 2;
                if (dotIndex > 10) {
                    name2 = nameStr.substring(10, dotIndex);
                    j_2.d(name2, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                    decodedBytes = Base64.decode(name2, 0);
                    j_2.b(decodedBytes, "Base64.decode(name, Base64.DEFAULT)");
                    return new String(decodedBytes, Charsets.UTF_8);
                }
            }
            // For application/vnd.apple.mpegurl, matched case-insensitively, every ".bin" in the
            // name becomes ".m3u8".
            if (mimetype != null && StringsKt.equals(mimetype, "application/vnd.apple.mpegurl", true)) {
                mp3 = StringsKt.replace(nameStr, ".bin", ".m3u8", false);
                nameStr = mp3;
            }
        } else {
            try {
                // A mail.google.com host returns the guessed name unfiltered. A malformed URL is
                // logged and the name falls through to the filter below.
                if (j_2.a("mail.google.com", new URL(url).getHost())) {
                    j_2.b(nameStr, "name");
                    return nameStr;
                }
            } catch (Exception e) {
                FileLogger.INSTANCE.logException(e);
            }
        }

        j_2.b(nameStr, "name");
        // e.g. "my file (1).pdf" becomes "myfile1.pdf".
        mp3 = nameStr.replaceAll("([^a-zA-Z0-9.]+)", "");
        numberPart = mp3;
        boolean hasDot = StringsKt.startsWith(numberPart, ".", false);
        // A name left starting with a dot gets "file" in front; e.g. ".pdf" becomes "file.pdf".
        if (hasDot) {
            name = "file" + numberPart;
        } else {
            name2 = numberPart;
            name = name2;
        }
        return name;
    }
}
