/*
 * A shared, stateless verifier that answers each hostname check by asking the default
 * HttpsURLConnection verifier.
 */
package app.storage;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Delegates to the platform's default hostname verification
public final class PlatformHostnameVerifier implements HostnameVerifier {
	public static final PlatformHostnameVerifier INSTANCE = new PlatformHostnameVerifier();

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		// The default is fetched on each call, so a later setDefaultHostnameVerifier takes effect
		// here.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
