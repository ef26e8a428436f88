/*
 * Adds the resolved address of a fixed test host to a shared text buffer, appends a line break,
 * and writes the whole buffer as UTF-8 to the file that ShotListUploader supplies, replacing that
 * file's contents. The buffer is a Ref.ObjectRef shared with whatever created this runnable, so
 * the updated text stays visible there after run. A failed lookup is ignored, and a failed write
 * is only logged.
 */
package app.shot.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import app.json.FileLogger;
import app.support.text.format.ToastUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

public final class ShotListWriter implements Runnable {
    public final Ref.ObjectRef shotList;

    public ShotListWriter(Ref.ObjectRef shotList) {
        this.shotList = shotList;
    }

    @Override
    public final void run() {
        InetAddress address;
        // append the resolved address of the test host when it resolves
        try {
            // If the lookup fails, only the address line is skipped; the buffer still gets its
            // trailing line break below.
            address = InetAddress.getByName("test.server.example");
            StringBuilder sb = new StringBuilder();
            sb.append((String) this.shotList.element);
            sb.append("\r\n");
            sb.append(address.getHostAddress());
            this.shotList.element = sb.toString();
        } catch (Exception ignored) {
        }
        this.shotList.element = ToastUtils.concat((String) this.shotList.element, "\r\n");
        ShotListUploader uploader = ShotListUploader.INSTANCE;
        File shotFile = uploader.getShotFile();

        // A null file throws here, before anything is written.
        if (shotFile == null)
            Intrinsics.throwNpe();
        String content = (String) this.shotList.element;
        if (content != null) {
            byte[] bytes = content.getBytes(Charsets.UTF_8);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(shotFile);
                fileOutputStream.write(bytes);
                // The stream is also closed in finally; closing a FileOutputStream a second time
                // has no effect.
                fileOutputStream.close();
            } catch (IOException e) {
                FileLogger.INSTANCE.logExceptionWithTag("KTFile", e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        FileLogger.INSTANCE.logExceptionWithTag("KTIO", e);
                    }
                }
            }
        } else {
            FileLogger.INSTANCE.logInfoWithTag("KTFile", "write string is null");
        }
        FileLogger.INSTANCE.logInfoWithTag("KTUploadShotList", "save shot list success");
    }
}
