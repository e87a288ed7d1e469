// Stand-in for the app's backend (and the video cloud / Qiniu / WeChat servers) run on this machine.
// The in-memory state: plain records with public fields, loaded from seed.json and changed by the
// requests. Readers outside the server should hold the lock: synchronized (state) { ... }.
package stubserver;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
	/** Common part of the records: an id and a time (Unix seconds; in the seed an offset from start). */
	public static class Rec {
		public int id;
		public long time;
	}

	public static class User extends Rec {
		public String name, password, token, head, headThumb, pushToken, openid;
		public int gender = -1;      // 0 female, 1 male, -1 unknown
		public int bricks, activeDegree;
		public long balance;         // tenths of a yuan
		public boolean isadmin;
		public long giftDay;         // day start of the last gift taken
		public List<Integer> sharedTasks = new ArrayList<>();
	}

	public static class Task extends Rec {
		public String taskNo, require;
		public int reward, taskType, status = 1, publisher, playedCount, paymentType;
		public long publishTime, expireTime, completedTime;   // completedTime 0 while open
		public Double lat, lng;
		public List<Integer> scores = new ArrayList<>();
		public List<Integer> scoredBy = new ArrayList<>();
	}

	public static class Video extends Rec {   // time = upload time
		public int taskId, userId, bricks, plays, recommendCount;
		public boolean isWin, isBanner;
		public String video, thumb, rotation, editorComment;
	}

	public static class Comment extends Rec {
		public int videoId, userId, playedTime;
		public String comment;
	}

	public static class Sub extends Rec {       // userId subscribes to targetId
		public int userId, targetId;
	}

	public static class Notify extends Rec {    // type 1 won, 2 upload to your task, 3 bricks, 4 followed user uploaded
		public int userId, type, taskId, videoId, fromUserId;
		public boolean isRead;
	}

	public static class Payment extends Rec {
		public int userId, inOut, paymentType;  // inOut 1 income, 0 out
		public long amount;                     // tenths of a yuan
		public String log;
	}

	public static class Card extends Rec {
		public int userId;
		public String personName, phoneNumber, cardNumber, bankName, identityCard;
	}

	public static class Voucher extends Rec {
		public int userId, brick;
		public long expireTime;
	}

	public static class Info extends Rec {      // timeline: 0 published, 1 uploaded, 2 won, 3 completed, 4 大神 video
		public int userId, type, taskId, videoId;
		public String desc;
	}

	public static class Report extends Rec {
		public int userId, videoId;
		public String content;
	}

	public static class Withdrawal extends Rec {
		public int userId, cardId;
		public long amount;                     // tenths of a yuan
	}

	public static class WxCode {
		public String code, openid, nickname;
		public int sex;
		public boolean used;
	}

	public static class Order extends Rec {     // a reward raise quoted by payupdatetaskreward
		public int userId, taskId, reward;
		public String outTradeNo;
	}

	public String apiKey = "mb-speedcloud-key", accessKey = "mb-access", secret = "mb-stub-secret";
	public List<User> users = new ArrayList<>();
	public List<Task> tasks = new ArrayList<>();
	public List<Video> videos = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Sub> subscriptions = new ArrayList<>();
	public List<Notify> notifications = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<Card> cards = new ArrayList<>();
	public List<Voucher> vouchers = new ArrayList<>();
	public List<Info> infos = new ArrayList<>();
	public List<Report> reports = new ArrayList<>();
	public List<Withdrawal> withdrawals = new ArrayList<>();
	public List<WxCode> wxCodes = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	/** Uploaded files by name (video-cloud file ids, Qiniu keys). */
	public Map<String, byte[]> files = new HashMap<>();
	/** WeChat access token -> openid. */
	public Map<String, String> wxTokens = new HashMap<>();
	/** Qiniu key handed out by inituploadhead -> user id. */
	public Map<String, Integer> headKeys = new HashMap<>();
	public int seq = 1000;

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static long dayStart(long t) {
		ZoneId z = ZoneId.systemDefault();
		return java.time.Instant.ofEpochSecond(t).atZone(z).toLocalDate().atStartOfDay(z).toEpochSecond();
	}

	public static long today() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	public int next() {
		return ++seq;
	}

	public User user(int id) {
		for (User u : users) if (u.id == id) return u;
		return null;
	}

	public Task task(int id) {
		for (Task t : tasks) if (t.id == id) return t;
		return null;
	}

	public Task taskNo(String no) {
		for (Task t : tasks) if (t.taskNo.equals(no)) return t;
		return null;
	}

	public Video video(int id) {
		for (Video v : videos) if (v.id == id) return v;
		return null;
	}

	public List<Video> videosOf(Task t) {
		List<Video> r = new ArrayList<>();
		for (Video v : videos) if (v.taskId == t.id) r.add(v);
		return r;
	}

	public boolean subscribed(int userId, int targetId) {
		for (Sub s : subscriptions) if (s.userId == userId && s.targetId == targetId) return true;
		return false;
	}

	public boolean canGive(User u) {
		return u.activeDegree >= 100 && u.giftDay != today();
	}

	/** Reads the seed, puts the real base address in place of "{base}" and turns time offsets into times. */
	public static State load(String path, String base) throws java.io.IOException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).replace("{base}", base);
		State s = new Gson().fromJson(text, State.class);
		long now = now();
		List<List<? extends Rec>> all = List.of(s.users, s.tasks, s.videos, s.comments, s.subscriptions,
				s.notifications, s.payments, s.cards, s.vouchers, s.infos, s.reports, s.withdrawals);
		for (List<? extends Rec> l : all) for (Rec r : l) r.time += now;
		for (Task t : s.tasks) {
			t.publishTime += now;
			t.expireTime += now;
			if (t.completedTime != 0) t.completedTime += now;
		}
		for (Voucher v : s.vouchers) v.expireTime += now;
		for (User u : s.users) if (u.giftDay != 0) u.giftDay = dayStart(u.giftDay + now);
		return s;
	}
}
