package app.web.home.recent;

import android.content.SharedPreferences;

import app.lifecycle.AppContext;

import java.util.ArrayList;

import m.b0.h_2;
import m.v.b.a;
import m.v.c.j_2;
import m.v.c.k_2;

/**
 * Reads the "recently_list" preference, which holds every entry in one string with "\n" as the
 * separator.
 */
public final class RecentListLoader extends k_2 implements a {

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

        // A missing or empty value gives an empty list, not one blank entry.
        if (str != null) {
            j_2.b(str, "it");
            if (str.length() > 0) {
                recentItems.addAll(h_2.z(str, new String[]{"\n"}, false, 0, 6));
            }
        }

        return recentItems;
    }
}
