// Stand-in for the market API (sign-in, purchase check, version check, data list): refuses every sign-in, on this machine only.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers the market's form POSTs at http://localhost:PORT/api/NAME.php (port from the system
 * property {@code marketserver.port}, default 18081; the code's https host reaches it through
 * {@code stubs.route.market.example}, see AndroidHttpClient). GetText.php gives the site name;
 * the sign-in, purchase check, version check and data list always answer status "ng" with an error message,
 * so no token, key or update is ever handed out.
 */
public final class MarketServer implements HttpHandler {

	public static final int DEFAULT_PORT = 18081;
	public static final String SITE_NAME = "Market (stand-in)";
	public static final String REFUSAL = "このサーバーではサインインできません。";

	private final HttpServer server;
	/** Each request as "path form-body", in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public MarketServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this);
	}

	public static int port() {
		return Integer.getInteger("marketserver.port", DEFAULT_PORT);
	}

	public static MarketServer start() throws IOException {
		MarketServer s = new MarketServer(port());
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			requests.add(path + " " + new String(readAll(ex), StandardCharsets.UTF_8));
			String res;
			if (path.endsWith("/GetText.php")) {
				res = "{\"text\":\"" + SITE_NAME + "\"}";
			} else {
				res = "{\"status\":\"ng\",\"error\":{\"message\":\"" + REFUSAL + "\"}}";
			}
			byte[] body = res.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = ex.getRequestBody().read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
		new MarketServer(port).server.start();
		System.out.println("market stand-in at http://localhost:" + port + "/api/");
	}
}
