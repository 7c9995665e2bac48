// Stand-in for Android's removed AndroidHttpClient: hands each request on to Apache HttpClient 4.0 (DefaultHttpClient).
package android.net.http;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Only the members the project calls. A request whose host has a system property
 * {@code stubs.route.<host>} (for example {@code stubs.route.market.example=http://localhost:18080})
 * goes to that base instead, so tests and tries reach a stand-in server on this machine.
 */
public final class AndroidHttpClient {

	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		URI uri = request.getURI();
		String base = uri.getHost() == null ? null : System.getProperty("stubs.route." + uri.getHost());
		if (base != null && request instanceof HttpRequestBase) {
			String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
			((HttpRequestBase) request).setURI(URI.create(base.replaceAll("/+$", "") + rest));
		}
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
