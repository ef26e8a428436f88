/*
 * Mutable description of one HTTP call, typed by the response class. It holds the url, headers,
 * timeout, a validator over the connection and headers, and a progress listener that receives
 * integer codes with an optional result. Cancelling sets a flag, sends code 4 to the listener and
 * detaches it. The id is computed lazily from the url and the current millisecond, so url must be
 * set before the first getId call, and the id is fixed from then on.
 */
package app.net.request;

import java.net.HttpURLConnection;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import m.v.c.j_2;

public class HttpRequest<T> {

    /**
     * Reflective property reference for the lazily delegated _id, built once per class.
     */
    public static final KProperty[] delegates;
    public final Lazy idDelegate;
    public boolean cancelled;
    public final Class<T> clazz;
    public int statusCode;
    public boolean running;
    public Map<String, String> headers;
    public String extra;
    public int timeout;

    public Function2<? super HttpURLConnection, ? super Map<String, String>, Boolean> validator;
    public String url;
    public String requestId;
    public Function2<? super Integer, ? super T, Unit> progressListener;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl idProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HttpRequest.class), "_id",
                "get_id$ktapi_productionRelease()I");
        properties[0] = idProperty;
        delegates = properties;
    }

    public HttpRequest(Class<T> cls) {
        super();
        j_2.f(cls, "cls");
        clazz = cls;
        idDelegate = LazyKt.lazy(new IdSupplier());
    }

    /**
     * The flag is set before notifying, so a listener that checks isCancelled sees true. Clearing
     * the listener afterwards means a second cancel sends nothing.
     */
    public final void cancel() {
        cancelled = true;
        Function2<? super Integer, ? super T, Unit> progressListener = this.progressListener;
        if(progressListener != null) {
            progressListener.invoke(4, null);
        }

        this.progressListener = null;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final Function2<HttpURLConnection, Map<String, String>, Boolean> getValidator() {
        // The double cast only drops the wildcard bounds; it is unchecked and cannot fail here.
        return (Function2<HttpURLConnection, Map<String, String>, Boolean>) (Function2) validator;
    }

    public final Function2<Integer, T, Unit> getProgressListener() {
        return (Function2<Integer, T, Unit>) (Function2) progressListener;
    }

    public final int getStatus() {
        return statusCode;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Overridable; MultipartRequest returns its overrideUrl instead of this field.
     */
    public String getUrl() {
        return url;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The first call runs IdSupplier and caches the result, so the id stays fixed even if url
     * changes later.
     */
    public final int getId() {
        Lazy delegateResult = this.idDelegate;
        return ((Number) delegateResult.getValue()).intValue();
    }

    // Lazily derives the id from the url and the current time
    final class IdSupplier extends Lambda implements Function0 {
        IdSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            String requestId = HttpRequest.this.url;
            if(requestId != null) {
                // Example: a url hashCode of 10 read at a time ending in 250 ms gives 10*31+250 =
                // 560; the int multiplication wraps on overflow.
                return requestId.hashCode() * 31 + ((int) (System.currentTimeMillis() % 1000));
            }
            // With a null url, the id computation throws instead of returning.
            j_2.k();
            throw null;
        }
    }

}
