/*
 * Localizes display strings. It first looks for a string resource and then falls back to a map
 * loaded once from the "translation" config value. translate tries the resource "str_local_" plus
 * the lowercased, underscored text. Next it handles a single " - " split, then a lookup of the
 * whole string. If nothing matches, it returns the input unchanged.
 */
package app.guard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.lifecycle.AppContext;
import app.config.ConfigManager;
import app.device.ResourceUtils;
import kotlin.text.StringsKt;

public final class Translations {

    public static final Translations INSTANCE = null;
    /**
     * Filled once, when the class is initialized, so later changes to the config value are not
     * seen.
     */
    public static final HashMap<String, String> translations = loadTranslations();

    public static final String translate(String str) {
        // Example: "United Kingdom" looks up the resource str_local_united_kingdom.
        String lowerCase = str.toLowerCase();
        String string = lowerCase.replace(' ', '_');
        ResourceUtils resourceUtils = ResourceUtils.INSTANCE;
        int identifier = resourceUtils.getResources().getIdentifier("str_local_" + string, "string", AppContext.getContext().getPackageName());
        if (identifier > 0) {
            String localized = resourceUtils.getString(identifier);
            return localized;
        }
        List<String> parts = StringsKt.split(str, new String[]{" - "}, false, 0);
        // Example: "Japan - Tokyo" becomes the map entry for "Japan" (or "Japan" itself) plus " -
        // Tokyo". A string with more than one separator falls through to the whole-string lookup.
        // Map lookups use the original casing.
        if (parts.size() == 2) {
            HashMap<String, String> hashMap = translations;
            StringBuilder sb = new StringBuilder();
            String first = hashMap.get(parts.get(0));
            if (first == null) {
                first = parts.get(0);
            }
            sb.append(first);
            sb.append(" - ");
            sb.append(parts.get(1));
            return sb.toString();
        }
        HashMap<String, String> hashMap2 = translations;
        String translated = hashMap2.get(str);
        return translated != null ? translated : str;
    }

    public static final HashMap<String, String> loadTranslations() {
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            JSONObject jSONObject = new JSONObject(ConfigManager.INSTANCE.fetchValue("translation", false));
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String string = jSONObject.getString(key);
                hashMap.put(key, string);
            }
        } catch (Exception unused) {
        }
        return hashMap;
    }
}
