/*
 * Captures a request, a result code and a payload, so HttpClient.INSTANCE.invokeCallback receives
 * them whenever this Runnable is run.
 */
package app.net.request;

public final class DeferredCallTask implements Runnable {
    public final HttpRequest request;
    public final int code;
    public final Object payload;

    @Override
    public final void run() {
        HttpClient.INSTANCE.invokeCallback(request, code, payload);
    }

    public DeferredCallTask(HttpRequest request, int code, Object payload) {
        this.request = request;
        this.code = code;
        this.payload = payload;
    }
}
