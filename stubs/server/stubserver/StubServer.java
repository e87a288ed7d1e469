// Stand-in for the app's backend (and the video cloud / Qiniu / WeChat servers) run on this machine.
// One plain HTTP server on 127.0.0.1:
//   POST /AppService/<name>/      the app's API (form fields in, JSON out; see Api)
//   GET  /web/...                 share pages and the rules page under Urls.defaulturl
//   POST /upload                  the video cloud upload (multipart "file", header API-KEY)
//   POST /                        the Qiniu form upload (multipart token, key, file)
//   GET  /sns/oauth2/access_token, /sns/userinfo   WeChat OAuth
//   GET  /files/<name>            uploaded files and generated seed images
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

public class StubServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

	/** The state the requests read and change; lock it (synchronized (state)) while reading. */
	public final State state;
	final Http http;
	final String base;
	final Api api;

	StubServer(int port, String seedPath) throws IOException {
		http = new Http(port);
		base = "http://127.0.0.1:" + port() + "/";
		try {
			state = State.load(seedPath, base);
		} catch (IOException | RuntimeException e) {
			http.stop();
			throw e;
		}
		api = new Api(state, base);
		http.start(this::handle);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the state read from the seed file. */
	public static StubServer start(int port, String seedPath) {
		System.setProperty("java.awt.headless", "true");
		try {
			return new StubServer(port, seedPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.socket.getLocalPort();
	}

	/** "http://127.0.0.1:PORT/" */
	public String base() {
		return base;
	}

	public void stop() {
		http.stop();
	}

	/** Args: port (default 8080) and seed path (default seed.json); runs until killed. */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "seed.json");
		System.out.println("stub server at " + s.base());
		Thread.currentThread().join();
	}

	// ---- dispatch ----

	void handle(Http.Exchange ex) throws IOException {
		String path = ex.path;
		if (path.startsWith("/AppService/")) apiCall(ex);
		else if (path.equals("/upload")) cloudUpload(ex);
		else if (path.equals("/") && ex.method.equals("POST")) qiniuUpload(ex);
		else if (path.startsWith("/sns/")) wechat(ex, path);
		else if (path.startsWith("/files/")) file(ex, path.substring(7));
		else if (path.startsWith("/web/")) web(ex, path.substring(5));
		else ex.send(404, "text/plain", "not found".getBytes(UTF8));
	}

	static void json(Http.Exchange ex, int code, Object reply) throws IOException {
		ex.send(code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF8));
	}

	static Map<String, String> form(String s) {
		Map<String, String> r = new HashMap<>();
		if (s == null) return r;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF8);
			r.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF8));
		}
		return r;
	}

	void apiCall(Http.Exchange ex) throws IOException {
		String name = ex.path.substring(12).replaceAll("/+$", "");
		Map<String, String> p = form(new String(ex.body, UTF8));
		form(ex.query).forEach(p::putIfAbsent);
		Object reply;
		synchronized (state) {
			try {
				reply = api.call(name, p);
				if (reply instanceof Map) {
					@SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) reply;
					m.put("error", 0);
					m.put("errorMsg", "");
				}
			} catch (Api.Refuse r) {
				reply = Map.of("error", r.code, "errorMsg", r.getMessage());
			} catch (RuntimeException e) {
				System.err.println("stub server: " + name + " " + p);
				e.printStackTrace();
				reply = Map.of("error", -500, "errorMsg", "服务器错误");
			}
		}
		json(ex, 200, reply);
	}

	// ---- multipart ----

	static class Part {
		String filename;
		byte[] data;

		String text() {
			return new String(data, UTF8).trim();
		}
	}

	static int find(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static String attr(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** Parts by name; the boundary comes from Content-Type or, failing that, from the body's first line. */
	static Map<String, Part> multipart(Http.Exchange ex) {
		byte[] body = ex.body;
		Map<String, Part> parts = new HashMap<>();
		String ct = ex.header("Content-Type"), b = null;
		if (ct != null && ct.contains("boundary=")) b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		int eol = find(body, "\r\n".getBytes(UTF8), 0);
		if (b == null && body.length > 2 && body[0] == '-' && body[1] == '-' && eol > 2) b = new String(body, 2, eol - 2, UTF8);
		if (b == null) return parts;
		byte[] delim = ("\r\n--" + b).getBytes(UTF8);
		int pos = find(body, ("--" + b).getBytes(UTF8), 0);
		while (pos >= 0) {
			int start = pos + b.length() + 2;
			if (start + 2 > body.length || body[start] == '-') break;
			int hend = find(body, "\r\n\r\n".getBytes(UTF8), start);
			int next = hend < 0 ? -1 : find(body, delim, hend + 4);
			if (next < 0) break;
			String headers = new String(body, start, hend - start, UTF8);
			String name = attr(headers, "name");
			if (name != null) {
				Part part = new Part();
				part.filename = attr(headers, "filename");
				part.data = Arrays.copyOfRange(body, hend + 4, next);
				parts.put(name, part);
			}
			pos = next + 2;
		}
		return parts;
	}

	// ---- video cloud ----

	void cloudUpload(Http.Exchange ex) throws IOException {
		synchronized (state) {
			if (!state.apiKey.equals(ex.header("API-KEY"))) {
				json(ex, 401, Map.of("error", "invalid API-KEY"));
				return;
			}
			Part f = multipart(ex).get("file");
			if (f == null || f.filename == null && f.data.length == 0) {
				json(ex, 400, Map.of("error", "no file"));
				return;
			}
			String id = "v" + state.next() + "-" + Long.toHexString(new Random().nextLong() & 0xffffffffL);
			state.files.put(id, f.data);
			json(ex, 200, Map.of("file_id", id, "file_size", f.data.length));
		}
	}

	// ---- Qiniu ----

	static byte[] hmac(String secret, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes(UTF8), "HmacSHA1"));
			return mac.doFinal(data.getBytes(UTF8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String b64url(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	/** accesskey:signature:policy, the policy scoped to the key and valid for an hour. */
	static String qiniuToken(State s, String key) {
		JsonObject policy = new JsonObject();
		policy.addProperty("scope", "movebrick:" + key);
		policy.addProperty("deadline", State.now() + 3600);
		String pol = b64url(policy.toString().getBytes(UTF8));
		return s.accessKey + ":" + b64url(hmac(s.secret, pol)) + ":" + pol;
	}

	void qiniuUpload(Http.Exchange ex) throws IOException {
		ex.reply.put("X-Reqid", "stub" + System.nanoTime());
		ex.reply.put("X-Log", "stub-up");
		synchronized (state) {
			Map<String, Part> parts = multipart(ex);
			String token = parts.containsKey("token") ? parts.get("token").text() : "";
			String key = parts.containsKey("key") ? parts.get("key").text() : null, scope = null;
			String[] t = token.split(":");
			try {
				if (t.length == 3 && t[0].equals(state.accessKey) && t[1].equals(b64url(hmac(state.secret, t[2])))) {
					JsonObject pol = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), UTF8)).getAsJsonObject();
					if (pol.get("deadline").getAsLong() >= State.now()) scope = pol.get("scope").getAsString();
				}
			} catch (RuntimeException ignored) {
			}
			if (scope == null || key != null && !scope.equals("movebrick:" + key)) {
				json(ex, 401, Map.of("error", "bad token"));
				return;
			}
			key = scope.substring(10);
			Part f = parts.get("file");
			if (f == null) {
				json(ex, 400, Map.of("error", "file is empty"));
				return;
			}
			state.files.put(key, f.data);
			State.User u = state.user(state.headKeys.getOrDefault(key, 0));
			if (u != null) u.head = u.headThumb = base + "files/" + key;
			String hash;
			try {
				// The hash here is the URL-safe Base64 of the plain SHA-1 digest. Qiniu's etag for
				// a file of up to 4 MB puts the byte 0x16 before the digest and then encodes it,
				// so the two hashes differ.
				hash = b64url(MessageDigest.getInstance("SHA-1").digest(f.data));
			} catch (Exception e) {
				hash = "";
			}
			json(ex, 200, Map.of("hash", hash, "key", key));
		}
	}

	// ---- WeChat ----

	void wechat(Http.Exchange ex, String path) throws IOException {
		Map<String, String> q = form(ex.query);
		synchronized (state) {
			// Only the code is checked here, and the appid, secret and grant_type query fields are
			// ignored; WeChat, by contrast, rejects a wrong appid or secret.
			if (path.startsWith("/sns/oauth2/access_token")) {
				for (State.WxCode c : state.wxCodes)
					if (c.code.equals(q.get("code")) && !c.used) {
						c.used = true;
						String token = "wxat" + UUID.randomUUID().toString().replace("-", "");
						// The token is kept for the life of the server, so it never expires here,
						// although the reply gives 7200 seconds as WeChat does. Unlike WeChat,
						// /sns/oauth2/refresh_token is not served: that request falls through to
						// the unknown-api 404.
						state.wxTokens.put(token, c.openid);
						json(ex, 200, Map.of("access_token", token, "expires_in", 7200, "refresh_token", "wxrt" + token.substring(4),
								"openid", c.openid, "scope", "snsapi_userinfo"));
						return;
					}
				json(ex, 200, Map.of("errcode", 40029, "errmsg", "invalid code"));
			} else if (path.startsWith("/sns/userinfo")) {
				String openid = state.wxTokens.get(String.valueOf(q.get("access_token")));
				for (State.WxCode c : state.wxCodes)
					if (c.openid.equals(openid) && openid.equals(q.get("openid"))) {
						// This reply has fewer fields than WeChat's userinfo, which also carries
						// province, city, country and privilege. Its headimgurl points at this
						// server, where file() generates a solid-colour image if nothing was
						// stored under that name.
						json(ex, 200, Map.of("openid", c.openid, "nickname", c.nickname, "sex", c.sex,
								"headimgurl", base + "files/wx-" + c.openid + ".png"));
						return;
					}
				json(ex, 200, Map.of("errcode", 40001, "errmsg", "invalid credential"));
			} else json(ex, 404, Map.of("errcode", 40004, "errmsg", "unknown api"));
		}
	}

	// ---- files and pages ----

	void file(Http.Exchange ex, String name) throws IOException {
		byte[] data;
		synchronized (state) {
			data = state.files.get(name);
		}
		String lower = name.toLowerCase(Locale.ROOT);
		boolean image = lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
		if (data == null && image) {
			// a solid colour per name, so seeded heads and thumbs can be loaded
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			data = out.toByteArray();
			lower = ".png";
		}
		if (data == null) {
			ex.send(404, "text/plain", "not found".getBytes(UTF8));
			return;
		}
		String type = lower.endsWith(".png") ? "image/png" : image ? "image/jpeg"
				: lower.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4";
		ex.send(200, type, data);
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	void web(Http.Exchange ex, String path) throws IOException {
		String[] seg = path.split("/");
		String html = null;
		synchronized (state) {
			if (seg.length == 1 && seg[0].equals("rule")) {
				html = page("活动奖励规则", "<h1>活动奖励规则</h1>"
						+ "<h2>每日礼包</h2><p>上传视频加20活跃度，评论和打分各加5，送砖加2，分享视频加10。活跃度满100后，每天可以领取一次礼包："
						+ Api.GIFT_BRICKS + "块银砖和一张" + Api.GIFT_VOUCHER + "砖抵用券。领取后活跃度清零。</p>"
						+ "<h2>任务奖励</h2><p>楼主评判的任务由发布者选出优胜视频，优胜者获得全部任务奖励，奖励进入余额，每块砖价值0.1元。</p>"
						+ "<h2>分享奖励</h2><p>分享视频奖励5块银砖；在我的搬砖里分享任务，每个任务奖励1元，只能领取一次。</p>"
						+ "<h2>提现</h2><p>余额可以随时提现到绑定的银行卡或支付宝账户。</p>");
			} else if (seg.length == 2 && seg[0].startsWith("share")) {
				State.Video v = null;
				try {
					v = state.video(Integer.parseInt(seg[1]));
				} catch (NumberFormatException ignored) {
				}
				if (v != null && Set.of("share", "shareuncompleted", "shareuser", "shareuseruncompleted").contains(seg[0])) {
					State.Task t = state.task(v.taskId);
					State.User u = state.user(v.userId);
					html = page("搬砖 - " + t.require, "<h1>" + esc(t.require) + "</h1><p>上传者：" + esc(u.name) + "</p><p>"
							+ (t.status >= 3 ? "任务已完结" + (v.isWin ? "，这个视频获得了" + t.reward + "砖奖励" : "") : "任务进行中，奖励" + t.reward + "砖")
							+ "</p><video src=\"" + esc(v.video) + "\" poster=\"" + esc(v.thumb) + "\" controls></video>");
				}
			}
		}
		if (html == null) ex.send(404, "text/html; charset=utf-8", page("404", "<p>页面不存在</p>").getBytes(UTF8));
		else ex.send(200, "text/html; charset=utf-8", html.getBytes(UTF8));
	}
}
