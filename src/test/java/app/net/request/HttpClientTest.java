package app.net.request;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import model.UserInfo;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /** A failed request for a class parsed from JSON reaches its listener as status 2 with no body. */
    @Test
    public void aFailedRequestForAParsedClassReportsStatusTwo() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        HttpRequest<UserInfo> request = new HttpRequest<>(UserInfo.class);
        // Nothing answers on port 1.
        request.url = "http://www.quamevel.test:1/userinfo";
        AtomicReference<Integer> status = new AtomicReference<>();
        request.progressListener = (code, body) -> { status.set(code); return Unit.INSTANCE; };
        HttpClient.INSTANCE.execute(request);
        assertEquals(Integer.valueOf(2), ServerStandIn.await(status));
    }
}
