/*
 * Handles the result of a shot-list upload. The wrapped callback gets true only when the transport
 * code is 0 and the response JSON has "code" equal to 1000, and false in every other case.
 */
package app.shot.upload;

import settings.Settings2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class UploadResultCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public UploadResultCallback(JSONObject body, Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object code, Object response) {
        int resultCode = ((Number) code).intValue();
        String body = (String) response;
        if (resultCode == 0) {
            try {
                if (body != null && new JSONObject(body).getInt("code") == 1000) {
                    this.callback.invoke(true);
                    return Unit.INSTANCE;
                }
            } catch (Exception ignored) {
            }
            // A request that completed (code 0) but whose reply is not the success code still
            // records the current time as the last upload time. For example, {"code":1001} records
            // the time and reports false, while a non-zero transport code reports false without
            // recording anything.
            Settings2 settings = Settings2.INSTANCE;
            long currentTimeMillis = System.currentTimeMillis();
            Settings2.lastShotUploadTime$delegate.setValue(settings, Settings2.$$delegatedProperties[24], currentTimeMillis);
        }
        this.callback.invoke(false);
        return Unit.INSTANCE;
    }
}
