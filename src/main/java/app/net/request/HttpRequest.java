package app.net.request;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Objects;

import app.util.LazyUtils;
import m.e;
import m.o_2;
import m.v.b.p_2;
import m.v.c.j_2;
import m.v.c.k_2;
import m.v.c.s;
import m.v.c.v;
import m.z.i_2;

public class HttpRequest<T> {

    public static final i_2[] delegates;
    public final e idDelegate;
    public boolean cancelled;
    public final Class<T> clazz;
    public int statusCode;
    public boolean running;
    public Map<String, String> headers;
    public Object extra;

    public p_2<? super HttpURLConnection, ? super Map<String, String>, Boolean> validator;
    public String url;
    public String requestId;
    public p_2<? super Integer, ? super T, o_2> progressListener;

    static {
        i_2[] properties = new i_2[1];
        s idProperty = new s(v.a(HttpRequest.class), "_id", "get_id$ktapi_productionRelease()I");
        Objects.requireNonNull(v.a);
        properties[0] = idProperty;
        delegates = properties;
    }

    public HttpRequest(Class<T> cls) {
        super();
        j_2.f(cls, "cls");
        clazz = cls;
        idDelegate = LazyUtils.lazy(new IdSupplier());
    }

    public final void cancel() {
        cancelled = true;
        p_2<? super Integer, ? super T, o_2> progressListener = this.progressListener;
        if(progressListener != null) {
            o_2 result = progressListener.invoke(4, null);
        }

        this.progressListener = null;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final p_2<HttpURLConnection, Map<String, String>, Boolean> getValidator() {
        return (p_2<HttpURLConnection, Map<String, String>, Boolean>) (p_2) validator;
    }

    public final p_2<Integer, T, o_2> getProgressListener() {
        return (p_2<Integer, T, o_2>) (p_2) progressListener;
    }

    public final int getStatus() {
        return statusCode;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public final String getRequestId() {
        return requestId;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final int getId() {
        e delegateResult = this.idDelegate;
        i_2 property = delegates[0];
        return ((Number) delegateResult.getValue()).intValue();
    }

    // Lazily derives the id from the request id and the current time
    final class IdSupplier extends k_2 implements m.v.b.a {
        IdSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            String requestId = HttpRequest.this.requestId;
            if(requestId != null) {
                return requestId.hashCode() * 31 + ((int) (System.currentTimeMillis() % 1000));
            }
            j_2.k();
            throw null;
        }
    }

}
