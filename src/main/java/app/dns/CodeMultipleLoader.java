/*
 * Builds a list of integers from the remote config value "code_multiple", read as comma-separated
 * text; DnsResolver loads it lazily as its table of device buckets. Empty pieces, as in "1,,3",
 * are skipped. A piece that is not a number, such as "7a", throws and ends the loop, so the
 * entries after it are lost and those before it are kept.
 */
package app.dns;

import app.config.ConfigManager;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class CodeMultipleLoader extends Lambda implements Function0 {

    public static final CodeMultipleLoader INSTANCE = new CodeMultipleLoader();

    public CodeMultipleLoader() {
        super(0);
    }

    @Override
    public Object invoke() {
        List codes = (List) (new CopyOnWriteArrayList());

        try {
            String value = ConfigManager.INSTANCE.fetchValue("code_multiple", false);
            for (Iterator<String> iterator = StringsKt.split(value, new String[]{","}, false, 0).iterator(); iterator.hasNext(); ) {
                value = iterator.next();
                if (value.length() > 0) {
                    codes.add(Integer.parseInt(value));
                }
            }
        } catch (Exception ignored) {

        }

        return codes;
    }
}
