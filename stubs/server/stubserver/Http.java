// Stand-in for the app's backend (and the video cloud / Qiniu / WeChat servers) run on this machine.
// The small HTTP/1.1 server under StubServer: one request per connection ("Connection: close").
// It is written on plain sockets because com.sun.net.httpserver rewrites reply header names
// ("X-Reqid" goes out as "X-reqid") and the Qiniu SDK compares "X-Reqid" and "X-Log" case-sensitively.
package stubserver;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each accepted connection runs serve on a pooled daemon thread: it parses the request into an
 * Exchange, calls the handler, and answers 500 with a JSON error if the handler throws before
 * sending.
 */
class Http {
	/** One request and its reply. */
	static class Exchange {
		String method, path, query;
		byte[] body;
		final Map<String, String> headers = new HashMap<>();       // request headers, lower-case names
		final Map<String, String> reply = new LinkedHashMap<>();   // reply headers, names as written
		OutputStream os;
		boolean sent;

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}

		void send(int code, String type, byte[] data) throws IOException {
			reply.put("Content-Type", type);
			reply.put("Content-Length", String.valueOf(data.length));
			reply.put("Connection", "close");
			// Only 200, 400, 401 and 404 get their standard reason phrases; any other code, 500
			// included, goes out as "Error".
			StringBuilder h = new StringBuilder("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : code == 400 ? "Bad Request"
					: code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : "Error") + "\r\n");
			reply.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
			os.write(h.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			if (!method.equals("HEAD")) os.write(data);
			os.flush();
			sent = true;
		}
	}

	interface Handler {
		void handle(Exchange ex) throws Exception;
	}

	final ServerSocket socket;
	final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	/** Binds 127.0.0.1:port (0 = a free port); requests are taken once start is called. */
	Http(int port) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", port), 100);
	}

	void start(Handler handler) {
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					pool.execute(() -> serve(s, handler));
				} catch (IOException | RuntimeException e) {
					if (!socket.isClosed()) e.printStackTrace();
				}
			}
		}, "stub-server-accept");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
			if (c != '\r') b.write(c);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	void serve(Socket s, Handler handler) {
		try (s) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String first = line(in);
			if (first == null || first.split(" ").length < 2) return;
			Exchange ex = new Exchange();
			ex.os = new BufferedOutputStream(s.getOutputStream());
			ex.method = first.split(" ")[0];
			String target = first.split(" ")[1];
			int q = target.indexOf('?');
			ex.query = q < 0 ? null : target.substring(q + 1);
			ex.path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8);
			for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
				int c = h.indexOf(':');
				if (c > 0) ex.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
			}
			if ("100-continue".equalsIgnoreCase(ex.header("Expect"))) {
				ex.os.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				ex.os.flush();
			}
			if ("chunked".equalsIgnoreCase(ex.header("Transfer-Encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (String l; (l = line(in)) != null; ) {
					int n = Integer.parseInt(l.split(";")[0].trim(), 16);
					// Trailer lines after the last chunk are left unread, unlike a full HTTP/1.1
					// server.
					if (n == 0) break;
					b.write(in.readNBytes(n));
					line(in);
				}
				ex.body = b.toByteArray();
			} else {
				String len = ex.header("Content-Length");
				ex.body = in.readNBytes(len == null ? 0 : Integer.parseInt(len.trim()));
			}
			try {
				handler.handle(ex);
			} catch (Exception | Error e) {
				System.err.println("stub server: " + first);
				e.printStackTrace();
				if (!ex.sent) ex.send(500, "application/json; charset=utf-8",
						"{\"error\":-500,\"errorMsg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("stub server: " + e);
		}
	}
}
