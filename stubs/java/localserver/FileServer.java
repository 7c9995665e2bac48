// Stand-in for the game-data list/mirror server and the font server: serves a local folder over HTTP on this machine only.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves the files under a root folder at http://localhost:PORT/PATH (port from the system
 * property {@code localserver.port}, default 18080), listening on the loopback address only.
 * GET answers 200 with the whole file, or 206 for a {@code Range: bytes=a-b} header; HEAD
 * answers the Content-Length alone. A path ending in {@code read.php} takes the mirror query
 * form {@code read.php?f=NAME&offset=-1} (the size as text) and
 * {@code read.php?f=NAME&offset=N&length=M} (those bytes). Missing files get 404.
 * Run it from a try with {@code java localserver.FileServer ROOT [PORT]}.
 */
public final class FileServer implements HttpHandler {

	public static final int DEFAULT_PORT = 18080;

	private final File root;
	private final HttpServer server;
	/** Each request as "METHOD path-and-query [Range]", in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public FileServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static int port() {
		return Integer.getInteger("localserver.port", DEFAULT_PORT);
	}

	public static FileServer start(File root) throws IOException {
		return start(root, port());
	}

	public static FileServer start(File root, int port) throws IOException {
		FileServer s = new FileServer(root, port);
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
			String query = ex.getRequestURI().getRawQuery();
			String range = ex.getRequestHeaders().getFirst("Range");
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " " + range));
			if (path.endsWith("read.php")) {
				readPhp(ex, query);
			} else {
				serve(ex, file(path), range);
			}
		} finally {
			ex.close();
		}
	}

	private File file(String path) {
		File f = new File(root, path);
		try {
			// Nothing outside the root is served.
			if (!f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return f.isFile() ? f : null;
	}

	private void serve(HttpExchange ex, File f, String range) throws IOException {
		if (f == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long size = f.length();
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", Long.toString(size));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		long from = 0;
		long to = size - 1;
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] ab = range.substring(6).split("-", 2);
			from = Long.parseLong(ab[0].trim());
			if (ab.length > 1 && ab[1].trim().length() > 0) {
				to = Math.min(to, Long.parseLong(ab[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, status, f, from, to - from + 1);
	}

	private void readPhp(HttpExchange ex, String query) throws IOException {
		String name = null;
		long offset = 0;
		long length = 0;
		for (String kv : (query == null ? "" : query).split("&")) {
			String[] p = kv.split("=", 2);
			String v = p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "";
			if (p[0].equals("offset")) {
				offset = Long.parseLong(v);
			} else if (p[0].equals("length")) {
				length = Long.parseLong(v);
			} else if (name == null) {
				name = v;
			}
		}
		File f = name == null ? null : file("/" + name);
		if (f == null) {
			ex.sendResponseHeaders(404, -1);
		} else if (offset < 0) {
			byte[] body = Long.toString(f.length()).getBytes(StandardCharsets.US_ASCII);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} else {
			send(ex, 200, f, offset, Math.max(0, Math.min(length, f.length() - offset)));
		}
	}

	private void send(HttpExchange ex, int status, File f, long from, long count) throws IOException {
		long limit = count;
		ex.sendResponseHeaders(status, count == 0 ? -1 : count);
		OutputStream out = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(from);
			byte[] buf = new byte[8192];
			while (limit > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, limit));
				if (n <= 0) {
					break;
				}
				out.write(buf, 0, n);
				limit -= n;
			}
			out.flush();
		} finally {
			raf.close();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : port();
		start(new File(args[0]), port);
		System.out.println("serving " + args[0] + " at http://localhost:" + port + "/");
	}
}
