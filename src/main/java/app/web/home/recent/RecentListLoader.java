/*
 * Shared loader that reads the newline-joined recently_list preference and returns its entries as
 * a new ArrayList. A missing or empty value gives an empty list. Splitting keeps empty entries;
 * e.g. "a\n\nb" gives three items, the middle one empty.
 */
package app.web.home.recent;

import android.content.SharedPreferences;

import app.lifecycle.AppContext;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import m.v.c.j_2;

public final class RecentListLoader extends Lambda implements Function0 {

    public static final RecentListLoader instance = new RecentListLoader();

    public RecentListLoader() {
        super(0);
    }

    @Override
    public Object invoke() {
        String str;
        ArrayList<String> recentItems = new ArrayList<>();
        SharedPreferences preferences = AppContext.getPreferences();

        str = preferences.getString("recently_list", null);

        if (str != null) {
            j_2.b(str, "it");
            if (str.length() > 0) {
                recentItems.addAll(StringsKt.split(str, new String[]{"\n"}, false, 0));
            }
        }

        return recentItems;
    }
}
