/*
 * Builds a multipart/form-data body on a DataOutputStream supplied by the caller. Each
 * writeFormField or writeFilePart call writes one part that opens with the boundary line, and
 * writeEnd writes the closing delimiter, so writeEnd must come last. getContentType supplies the
 * matching Content-Type header that carries the boundary. File contents are streamed through a
 * buffer borrowed from the AppContext pool. I/O errors surface unchecked: wrapped in
 * RuntimeException by the part writers, and rethrown as-is by writeEnd.
 */
package app.net.request;

import android.webkit.MimeTypeMap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import app.lifecycle.AppContext;
import kotlin.text.StringsKt;
import m.v.c.j_2;

public final class MultipartRequest<T> extends HttpRequest<T> {

    public Map<String, ? extends File> files;
    /**
     * Returned by getUrl in place of the inherited url field; the id computation reads that field,
     * not this one.
     */
    public String overrideUrl;
    public String twoDashes = "--";
    /**
     * Must not occur inside any part's content, or the receiver will split the body at that point.
     */
    public String boundary = "-------------------DsdfkfjoIds91034";
    // multipart/form-data separates its lines with CRLF, whatever the platform's line separator
    public String lineEnd = "\r\n";
    /**
     * Built from boundary during initialization, since fields initialize in declaration order;
     * reassigning boundary later leaves this header out of step with the body.
     */
    public final String contentTypeHeader = "multipart/form-data; boundary=" + boundary;

    public MultipartRequest(Class<T> cls) {
        super(cls);
        j_2.f(cls, "cls");
    }

    @Override
    public String getUrl() {
        return overrideUrl;
    }

    public final String getContentType() {
        return contentTypeHeader;
    }

    public final Map<String, File> getFiles() {
        return (Map<String, File>) files;
    }

    /**
     * Writes one text part: boundary line, Content-Disposition line with the name, a blank line,
     * then the value and CRLF. writeBytes writes only the low byte of each char, so keys and
     * values are expected to be ISO-8859-1 text.
     */
    public final void writeFormField(String key, String value, DataOutputStream output) {
        j_2.f(key, "key");
        j_2.f(value, "value");
        j_2.f(output, "output");
        StringBuilder builder = new StringBuilder();
        builder.append(twoDashes + boundary + lineEnd);
        builder.append("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
        builder.append(lineEnd);
        builder.append(value + lineEnd);
        try {
            output.writeBytes(builder.toString());
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes one file part: boundary line, Content-Disposition with the part name and file name, a
     * Content-Type guessed from the extension, a blank line, the raw file bytes and a trailing
     * CRLF.
     */
    public final void writeFilePart(String key, File file, DataOutputStream output) {
        String mimeType;
        j_2.f(key, "key");
        j_2.f(file, "file");
        j_2.f(output, "output");
        StringBuilder header = new StringBuilder();
        header.append(twoDashes + boundary + lineEnd);
        header.append("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" + lineEnd);
        StringBuilder contentType = new StringBuilder();
        contentType.append("Content-Type: ");
        String name = file.getName();
        j_2.b(name, "file.name");
        j_2.f(name, "name");
        // Searches backwards from the last char, and dotIndex > 0 excludes names that start with
        // the dot: "photo.jpg" yields "jpg", while ".profile" gets no extension.
        int dotIndex = StringsKt.lastIndexOf(name, ".", StringsKt.getLastIndex(name), false);
        if(dotIndex > 0) {
            String extension = name.substring(dotIndex + 1);
            j_2.b(extension, "(this as java.lang.String).substring(startIndex)");
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        else {
            mimeType = null;
        }

        // An unknown or missing extension is sent as plain bytes.
        contentType.append(mimeType != null ? mimeType : "application/octet-stream");
        contentType.append(lineEnd);
        header.append(contentType.toString());
        header.append(lineEnd);
        try {
            output.writeBytes(header.toString());
            FileInputStream input = new FileInputStream(file);
            j_2.f(input, "in");
            j_2.f(output, "out");
            // The buffer size comes from the pool, so each read copies at most that many bytes.
            byte[] buffer = AppContext.getBufferPool().acquire();
            try {
                while(true) {
                    int read = input.read(buffer);
                    if(read < 0) {
                        break;
                    }

                    output.write(buffer, 0, read);
                }
            }
            finally {
                // Done in finally so that a failed read or write still returns the buffer to the
                // pool and closes the file.
                AppContext.getBufferPool().release(buffer);
                input.close();
            }

            // This CRLF ends the file content before the next boundary line.
            output.writeBytes(lineEnd);
            return;
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The closing delimiter is the boundary with "--" both before and after it, followed by CRLF.
     */
    public final void writeEnd(DataOutputStream output) {
        try {
            j_2.f(output, "output");
            StringBuilder builder = new StringBuilder();
            builder.append(twoDashes);
            builder.append(boundary);
            builder.append(twoDashes);
            builder.append(lineEnd);
            output.writeBytes(builder.toString());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        // The cast is unchecked and erased, so the original exception object propagates unchanged.
        throw (E) thrown;
    }
}
