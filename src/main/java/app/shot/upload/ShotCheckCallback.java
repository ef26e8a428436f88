/*
 * Handles the reply to the shot list upload. When the request ended with status 0 and the JSON
 * reply carries code 1000, it deletes the local shot file and records now as the last upload time.
 * Parse errors are swallowed, and the uploading flag is cleared after the try, so another upload
 * can start later.
 */
package app.shot.upload;

import app.core.base.device.FileUtils;
import app.core.client.data.prefs.AppPreferences;

import m.o_2;
import m.v.b.p_2;
import m.v.c.j_2;
import m.v.c.k_2;

import org.json.JSONObject;

public final class ShotCheckCallback extends k_2 implements p_2<Integer, String, o_2> {
    public static final ShotCheckCallback INSTANCE = new ShotCheckCallback();

    public ShotCheckCallback() {
        super(2);
    }

    @Override
    public Object invoke(Object code, Object response) {
        this.invoke(((Number) code).intValue(), (String) response);
        return o_2.a;
    }

    // On a successful upload the local shot file is removed and the upload time stored.
    public final void invoke(int statusCode, String responseBody) {
        try {
            if (statusCode == 0) {
                if (responseBody == null) {
                    j_2.k();
                }

                // Any other code leaves both the file and the stored time unchanged, so the next
                // daily check may upload again.
                if ((new JSONObject(responseBody)).getInt("code") == 1000) {
                    FileUtils.deleteFile(ShotListUploader.INSTANCE.getShotFile());
                    AppPreferences.lastShotUploadTime$delegate.setValue(AppPreferences.INSTANCE, AppPreferences.$$delegatedProperties[24], System.currentTimeMillis());
                }
            }
        } catch (Exception ignored) {
        }
        // Cleared for both success and failure replies, ending the run that ShotUploadAction
        // marked as started.
        ShotListUploader.isUploading = false;
    }
}
