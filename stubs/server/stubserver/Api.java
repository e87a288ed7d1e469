// Stand-in for the app's backend (and the video cloud / Qiniu / WeChat servers) run on this machine.
// The API under /AppService/<name>/: the method of that name reads the form fields, changes the state and
// returns the reply (maps and lists that Gson writes in the shape of the app's model classes).
// The caller holds the state lock.
package stubserver;

import stubserver.State.*;

import java.util.*;

class Api {
	/** A refused request: negative error code and a Chinese message the app shows. */
	static class Refuse extends RuntimeException {
		final int code;

		Refuse(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final int GIFT_BRICKS = 20, GIFT_VOUCHER = 10, NEW_USER_BRICKS = 100;

	final State s;
	final String base;
	Map<String, String> p;
	User me;

	Api(State s, String base) {
		this.s = s;
		this.base = base;
	}

	// ---- small helpers ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Refuse no(String msg) {
		return new Refuse(-2, msg);
	}

	String str(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	int num(String k) {
		try {
			return Integer.parseInt(str(k));
		} catch (NumberFormatException e) {
			throw no("参数错误");
		}
	}

	int num(String k, int def) {
		return str(k).isEmpty() ? def : num(k);
	}

	User need() {
		if (me == null) throw new Refuse(-1, "请先登录");
		return me;
	}

	Task taskArg(String k) {
		Task t = s.taskNo(str(k));
		if (t == null) throw no("任务不存在");
		return t;
	}

	Video videoArg() {
		Video v = s.video(num("videoid", 0));
		if (v == null) throw no("视频不存在");
		return v;
	}

	User other() {
		if (str("otheruserid").isEmpty()) return need();
		User u = s.user(num("otheruserid"));
		if (u == null) throw no("用户不存在");
		return u;
	}

	Task owned(String k) {
		Task t = taskArg(k);
		if (t.publisher != need().id) throw no("只有任务发布者才能管理这个任务");
		return t;
	}

	static String yuan(long tenths) {
		return String.format(Locale.ROOT, "%.2f", tenths / 10.0);
	}

	static String avg(Task t) {
		double a = t.scores.stream().mapToInt(Integer::intValue).average().orElse(0);
		return String.format(Locale.ROOT, "%.1f", a);
	}

	void active(User u, int n) {
		u.activeDegree = Math.min(100, u.activeDegree + n);
	}

	/** Gives the record a new id and the current time and adds it to the list. */
	<T extends State.Rec> T add(List<? super T> list, T r) {
		r.id = s.next();
		r.time = State.now();
		list.add(r);
		return r;
	}

	void notify(int userId, int type, Task t, Video v, int from) {
		Notify n = add(s.notifications, new Notify());
		n.userId = userId; n.type = type; n.fromUserId = from;
		n.taskId = t == null ? 0 : t.id;
		n.videoId = v == null ? 0 : v.id;
	}

	void info(int userId, int type, Task t, Video v, String desc) {
		Info i = add(s.infos, new Info());
		i.userId = userId; i.type = type; i.taskId = t.id; i.desc = desc;
		i.videoId = v == null ? 0 : v.id;
	}

	void pay(int userId, long tenths, int inOut, int type, String log) {
		Payment x = add(s.payments, new Payment());
		x.userId = userId; x.amount = tenths; x.inOut = inOut; x.paymentType = type; x.log = log;
	}

	List<Video> sorted(Task t) {   // winner first, then most bricks
		List<Video> vs = s.videosOf(t);
		vs.sort(Comparator.comparing((Video v) -> !v.isWin).thenComparing(v -> -v.bricks));
		return vs;
	}

	// ---- reply shapes (field names as in the app's models) ----

	/** HomeEntity.User (also serves as PublishUser). */
	Map<String, Object> huser(User u) {
		if (u == null) return null;
		return m("id", u.id, "name", u.name, "gender", u.gender, "head", u.head, "headThumb", u.headThumb,
				"fanscount", count(x -> x.targetId == u.id), "subscribeCount", count(x -> x.userId == u.id),
				"isadmin", u.isadmin);
	}

	long count(java.util.function.Predicate<Sub> f) {
		return s.subscriptions.stream().filter(f).count();
	}

	/** LoginEntity.User / SubscribeEntity.SubUser. */
	Map<String, Object> luser(User u, boolean withToken) {
		long unread = s.notifications.stream().filter(n -> n.userId == u.id && !n.isRead).count();
		long newVideos = s.notifications.stream().filter(n -> n.userId == u.id && !n.isRead && n.type == 4).count();
		return m("pk", u.id, "name", u.name, "token", withToken ? u.token : null, "gender", u.gender,
				"videocount", s.videos.stream().filter(v -> v.userId == u.id).count(),
				"taskcount", s.tasks.stream().filter(t -> t.publisher == u.id && t.status < 3).count(),
				"head", u.head, "headThumb", u.headThumb, "brick", u.bricks, "canGiveDegree", s.canGive(u),
				"activeDegree", u.activeDegree, "subscribeCount", count(x -> x.userId == u.id),
				"fanscount", count(x -> x.targetId == u.id), "notifyCount", unread, "newVideoCount", newVideos,
				"balance", (double) u.balance);
	}

	/** HomeEntity.Task_. */
	Map<String, Object> task_(Task t) {
		return m("pk", t.id, "taskType", t.taskType,
				"isUploadVideo", me != null && s.videosOf(t).stream().anyMatch(v -> v.userId == me.id),
				"publishTime", t.publishTime, "completedTime", t.completedTime == 0 ? null : t.completedTime,
				"reward", t.reward, "status", t.status, "require", t.require, "location", "",
				"scoreCount", t.scores.size(), "scoreAvg", avg(t), "isScore", me != null && t.scoredBy.contains(me.id),
				"paymentType", t.paymentType, "expireTime", t.expireTime, "taskNo", t.taskNo,
				"playedCount", t.playedCount, "publishUser", huser(s.user(t.publisher)));
	}

	/** HomeEntity.Task: {task, videos}. */
	Map<String, Object> htask(Task t, List<Object> videos) {
		return m("task", task_(t), "error", 0, "errorMsg", "", "videos", videos);
	}

	/** HomeEntity.Video. */
	Map<String, Object> hvideo(Video v) {
		return m("pk", v.id, "video", v.video, "videoThumb", v.thumb, "user", huser(s.user(v.userId)), "addbricks", v.bricks);
	}

	/** TaskDetailEntity.Video. */
	Map<String, Object> tdvideo(Video v) {
		Task t = s.task(v.taskId);
		return m("user", huser(s.user(v.userId)), "video", v.video, "videoThumb", v.thumb, "pk", v.id,
				"taskNo", t.taskNo, "playedCount", v.plays, "uploadTime", v.time, "recommendCount", v.recommendCount,
				"require", t.require, "isWin", v.isWin, "reward", v.bricks, "scoreAvg", avg(t), "isBanner", v.isBanner);
	}

	/** Groups date-stamped items by day start, newest day first: [{date, key: [...]}]. */
	static List<Object> byDay(List<long[]> stamps, List<Object> items, String key) {
		Map<Long, List<Object>> g = new TreeMap<>(Comparator.reverseOrder());
		for (int i = 0; i < items.size(); i++)
			g.computeIfAbsent(State.dayStart(stamps.get(i)[0]), d -> new ArrayList<>()).add(items.get(i));
		List<Object> r = new ArrayList<>();
		g.forEach((d, l) -> r.add(m("date", d, key, l)));
		return r;
	}

	// ---- the API ----

	Object call(String name, Map<String, String> params) {
		p = params;
		me = null;
		try {
			User u = s.user(Integer.parseInt(str("userid")));
			if (u != null && u.token != null && u.token.equals(str("token"))) me = u;
		} catch (NumberFormatException ignored) {
		}
		// the API name is the name of the method below that answers it
		java.lang.reflect.Method f;
		try {
			f = Api.class.getDeclaredMethod(name);
		} catch (NoSuchMethodException e) {
			f = null;
		}
		if (f == null || f.getReturnType() != Object.class) throw new Refuse(-3, "未知接口：" + name);
		try {
			return f.invoke(this);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	Object getuserdetail() {
		return m("isExist", true, "user", luser(need(), true));
	}

	Object sendpushtoken() {
		need().pushToken = str("pushtoken");
		return m();
	}

	Object unsubscribe() {
		int id = num("attentionid");
		s.subscriptions.removeIf(x -> x.userId == need().id && x.targetId == id);
		return m();
	}

	Object getsubscribes() {
		return follows(true);
	}

	Object getfans() {
		return follows(false);
	}

	User newUser(String name, int gender) {
		User u = add(s.users, new User());
		u.name = name; u.gender = gender; u.bricks = NEW_USER_BRICKS;
		u.head = u.headThumb = base + "files/head-" + u.id + ".png";
		return u;
	}

	Object login() {
		String name = str("username"), pw = str("password");
		int type = num("type", 0);
		if (name.isEmpty()) throw no("请输入用户名");
		User u = null;
		if (type == 0) {
			for (User x : s.users) if (x.openid == null && name.equals(x.name)) u = x;
			if (u != null && !pw.equalsIgnoreCase(u.password)) throw no("密码错误");
			if (u == null && pw.isEmpty()) throw no("请输入密码");
		} else {
			// WeChat: the password is the access token issued by /sns/oauth2/access_token for this openid.
			if (type == UserTypeWX && !name.equals(s.wxTokens.get(pw))) throw no("微信授权失败，请重新登录");
			for (User x : s.users) if (name.equals(x.openid)) u = x;
		}
		boolean exist = u != null;
		if (u == null && type == 0) {
			u = newUser(name, -1);
			u.password = pw.toLowerCase(Locale.ROOT);
		} else if (u == null) {
			int sex;
			try {
				sex = Integer.parseInt(str("sex"));
			} catch (NumberFormatException e) {
				sex = 0;
			}
			u = newUser(str("nickname").isEmpty() ? "用户" + s.seq : str("nickname"), sex == 1 ? 1 : sex == 2 ? 0 : -1);
			u.openid = name;
			u.head = u.headThumb = base + "files/wx-" + name + ".png";
		}
		u.token = UUID.randomUUID().toString().replace("-", "");
		return m("isExist", exist, "user", luser(u, true));
	}

	static final int UserTypeWX = 3;

	Object updateusergender() {
		int g = num("gender");
		if (g != 0 && g != 1) throw no("性别无效");
		need().gender = g;
		return m();
	}

	Object inituploadhead() {
		User u = need();
		String key = "head-" + u.id + "-" + s.next() + ".jpg";
		s.headKeys.put(key, u.id);
		return m("token", StubServer.qiniuToken(s, key), "key", key);
	}

	Object givebrick() {
		User u = need();
		if (u.giftDay == State.today()) throw no("今天已经领过礼包了");
		if (u.activeDegree < 100) throw no("活跃度满100才能领取礼包");
		u.bricks += GIFT_BRICKS; u.activeDegree = 0; u.giftDay = State.today();
		Voucher v = add(s.vouchers, new Voucher());
		v.expireTime = v.time + 30 * 86400; v.userId = u.id; v.brick = GIFT_VOUCHER;
		return m("brick", GIFT_BRICKS, "voucher", 1, "voucherFee", GIFT_VOUCHER);
	}

	Object getbannercontents() {
		List<Object> l = new ArrayList<>();
		for (Video v : s.videos) if (v.isBanner) l.add(m("taskNo", s.task(v.taskId).taskNo, "videoThumb", v.thumb));
		return m("videos", l);
	}

	Object getvideocontents() {
		int page = Math.max(0, num("page", 0));
		List<Object> un = new ArrayList<>(), done = new ArrayList<>();
		if (page == 0) {
			List<Task> open = new ArrayList<>();
			for (Task t : s.tasks) if (t.status < 3 && !s.videosOf(t).isEmpty()) open.add(t);
			open.sort(Comparator.comparing((Task t) -> -t.publishTime));
			for (Task t : open) {
				List<Object> top = new ArrayList<>();
				for (Video v : sorted(t)) if (top.size() < 2) top.add(hvideo(v));
				un.add(m("require", t.require, "taskNo", t.taskNo, "expireTime", t.expireTime, "topvideos", m("videos", top)));
			}
		}
		List<Task> closed = new ArrayList<>();
		for (Task t : s.tasks) if (t.status >= 3 && !s.videosOf(t).isEmpty()) closed.add(t);
		closed.sort(Comparator.comparing((Task t) -> -t.completedTime));
		for (Task t : closed.subList(Math.min(closed.size(), page * 10), Math.min(closed.size(), page * 10 + 10))) {
			List<Video> vs = sorted(t);
			List<Object> hv = new ArrayList<>();
			for (Video v : vs) hv.add(hvideo(v));
			done.add(m("task", htask(t, hv), "reward", t.reward, "video", tdvideo(vs.get(0))));
		}
		return m("uncompletedTasks", un, "completedTasks", done);
	}

	Object getclassiccontents() {
		List<Object> users = new ArrayList<>(), videos = new ArrayList<>();
		List<User> ups = new ArrayList<>();
		for (User u : s.users) if (s.videos.stream().anyMatch(v -> v.userId == u.id)) ups.add(u);
		ups.sort(Comparator.comparing((User u) -> -income(u)));
		for (User u : ups.subList(0, Math.min(10, ups.size()))) users.add(cuser(u));
		List<Task> closed = new ArrayList<>();
		for (Task t : s.tasks) if (t.status >= 3) closed.add(t);
		closed.sort(Comparator.comparing((Task t) -> -t.completedTime));
		for (Task t : closed)
			for (Video v : s.videosOf(t))
				if (v.isWin) videos.add(m("user", cuser(s.user(v.userId)), "video", v.video, "videoThumb", v.thumb,
						"title", t.require, "editorComment", v.editorComment, "taskNo", t.taskNo, "reward", t.reward));
		return m("users", users, "videos", videos);
	}

	int income(User u) {
		int r = 0;
		for (Video v : s.videos) if (v.userId == u.id && v.isWin) r += s.task(v.taskId).reward;
		return r;
	}

	Map<String, Object> cuser(User u) {
		return m("id", u.id, "name", u.name, "gender", u.gender, "reward", income(u),
				"videoCount", s.videos.stream().filter(v -> v.userId == u.id).count(),
				"fansCount", count(x -> x.targetId == u.id), "head", u.head, "headThumb", u.headThumb);
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dl / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dn / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "lat,lng" -> {lat, lng}, or null. */
	double[] gps() {
		String[] g = str("gps").split(",");
		try {
			return g.length == 2 ? new double[]{Double.parseDouble(g[0].trim()), Double.parseDouble(g[1].trim())} : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	Object gettasks() {
		int page = Math.max(0, num("page", 0)), type = num("type", 0);
		double[] g = gps();
		Map<Task, Double> dist = new HashMap<>();
		List<Task> l = new ArrayList<>();
		for (Task t : s.tasks)
			if (t.status < 3) {
				l.add(t);
				if (g != null && t.lat != null && t.lng != null) dist.put(t, km(g[0], g[1], t.lat, t.lng));
			}
		Comparator<Task> newest = Comparator.comparing((Task t) -> -t.publishTime);
		if (type == 1) l.sort(Comparator.comparing((Task t) -> -Double.parseDouble(avg(t))).thenComparing(t -> -t.scores.size()).thenComparing(newest));
		else if (type == 2) l.sort(Comparator.comparing((Task t) -> dist.getOrDefault(t, Double.MAX_VALUE)).thenComparing(newest));
		else if (type == 3) l.sort(Comparator.comparing((Task t) -> -t.reward).thenComparing(newest));
		else l.sort(newest);
		List<Object> r = new ArrayList<>();
		for (Task t : l.subList(Math.min(l.size(), page * 10), Math.min(l.size(), page * 10 + 10))) {
			Map<String, Object> x = task_(t);
			List<Object> parts = new ArrayList<>();
			for (Video v : sorted(t)) parts.add(m("user", huser(s.user(v.userId))));
			x.put("participants", parts);
			Double d = dist.get(t);
			x.put("location", d == null ? "" : String.format(Locale.ROOT, "%.2f", d));
			r.add(x);
		}
		return m("tasks", r);
	}

	Object gettaskbyid() {
		Task t = taskArg("taskid");
		List<Object> vs = new ArrayList<>();
		for (Video v : sorted(t)) vs.add(tdvideo(v));
		return m("task", task_(t), "videos", vs);
	}

	Object userscore() {
		User u = need();
		Task t = taskArg("taskno");
		int sc = num("score");
		if (sc < 0 || sc > 10) throw no("分数必须在0到10之间");
		if (t.scoredBy.contains(u.id)) throw no("你已经打过分了");
		t.scores.add(sc); t.scoredBy.add(u.id);
		active(u, 5);
		return m("scoreCount", t.scores.size(), "scoreAvg", avg(t));
	}

	Object uploadvideo() {
		User u = need();
		String file = str("file");
		if (file.isEmpty() || !s.files.containsKey(file)) throw no("视频文件不存在，请重新上传");
		Task t = taskArg("taskid");
		if (t.status >= 3) throw no("任务已经结束，不能再上传视频");
		Video v = null;
		for (Video x : s.videosOf(t)) if (x.userId == u.id) v = x;
		boolean fresh = v == null;
		if (fresh) {
			v = add(s.videos, new Video());
			v.taskId = t.id; v.userId = u.id;
		}
		v.time = State.now(); v.rotation = str("rotation");
		v.video = base + "files/" + file;
		v.thumb = v.video + ".png";
		if (t.publisher != u.id) notify(t.publisher, 2, t, v, u.id);
		for (Sub x : s.subscriptions) if (x.targetId == u.id && x.userId != t.publisher) notify(x.userId, 4, t, v, u.id);
		if (fresh) info(u.id, t.taskType == 2 ? 4 : 1, t, v, t.taskType == 2 ? "上传了大神视频" : "上传了视频");
		active(u, 20);
		return m("videoid", v.id);
	}

	Object settaskcompleted() {
		Task t = owned("taskid");
		if (t.status >= 3) throw no("任务已经结束");
		if (t.taskType != 1) throw no("只有楼主评判的任务可以选择优胜");
		Video v = s.video(num("videoid"));
		if (v == null || v.taskId != t.id) throw no("视频不存在");
		v.isWin = true; t.status = 4; t.completedTime = State.now();
		User w = s.user(v.userId);
		w.balance += t.reward;
		pay(w.id, t.reward, 1, 1, "赢得任务「" + t.require + "」的奖励" + yuan(t.reward) + "元");
		notify(w.id, 1, t, v, me.id);
		info(w.id, 2, t, v, "赢得了任务");
		info(me.id, 3, t, v, "任务已完结");
		return m();
	}

	Object deletetask() {
		Task t = owned("taskid");
		if (!s.videosOf(t).isEmpty()) throw no("已经有人上传视频，此任务不能删除");
		me.bricks += t.reward;
		s.tasks.remove(t);
		s.infos.removeIf(i -> i.taskId == t.id);
		s.notifications.removeIf(n -> n.taskId == t.id);
		return m("brick", me.bricks);
	}

	Object payupdatetaskreward() {
		Task t = owned("taskid");
		if (t.status >= 3) throw no("任务已经结束");
		int reward = num("reward"), missing = reward - t.reward - me.bricks;
		if (reward < t.reward) throw no("奖励不能低于原来的" + t.reward + "砖");
		if (missing <= 0) return m("totalfee", 0);
		Order o = add(s.orders, new Order());
		o.userId = me.id; o.taskId = t.id; o.reward = reward;
		o.outTradeNo = "MB" + o.time + o.id;
		String fee = yuan(missing);
		String params = "partner=\"2088000000000000\"&seller_id=\"pay@movebrick.example\"&out_trade_no=\"" + o.outTradeNo
				+ "\"&subject=\"提高任务奖励\"&total_fee=\"" + fee + "\"&notify_url=\"" + base + "AppService/alipaynotify/\"";
		// The sign here is a Base64 HMAC of the order string under the state's secret. Alipay's
		// mobile order strings are instead signed with the merchant's RSA private key.
		String sign = Base64.getEncoder().encodeToString(StubServer.hmac(s.secret, params));
		return m("totalfee", missing / 10.0, "params", params, "sign", sign);
	}

	Object updatetask() {
		Task t = owned("taskid");
		if (t.status >= 3) throw no("任务已经结束");
		int type = num("tasktype", t.taskType), days = num("expireday", -1), reward = num("reward", t.reward);
		if (type < 0 || type > 2) throw no("任务类型无效");
		if (reward < t.reward) throw no("奖励不能低于原来的" + t.reward + "砖");
		int raise = reward - t.reward;
		if (raise > me.bricks) {
			// a raise the bricks don't cover goes through only after the quoted Alipay order
			Order o = null;
			for (Order x : s.orders) if (x.userId == me.id && x.taskId == t.id && x.reward == reward) o = x;
			if (o == null) throw no("砖数不足");
			s.orders.remove(o);
			pay(me.id, raise - me.bricks, 0, 2, "支付宝支付任务「" + t.require + "」加赏" + yuan(raise - me.bricks) + "元");
			me.bricks = 0;
		} else me.bricks -= raise;
		t.reward = reward; t.taskType = type;
		if (days >= 0) t.expireTime = t.publishTime + days * 86400L;
		return m();
	}

	Object getvideodetail() {
		Video v = videoArg();
		v.plays++; s.task(v.taskId).playedCount++;
		List<Object> cs = new ArrayList<>();
		for (Comment c : s.comments) if (c.videoId == v.id) cs.add(commentJson(c));
		return m("brick", v.bricks, "isAtt", me != null && s.subscribed(me.id, v.userId), "comments", cs);
	}

	Map<String, Object> commentJson(Comment c) {
		return m("user", huser(s.user(c.userId)), "playedTime", c.playedTime, "comment", c.comment, "pk", c.id, "commentTime", c.time);
	}

	Object reportvideo() {
		Video v = videoArg();
		Report r = add(s.reports, new Report());
		r.userId = me == null ? 0 : me.id; r.videoId = v.id; r.content = str("content");
		return m();
	}

	Object addbrick() {
		User u = need();
		Video v = videoArg();
		if (u.bricks <= 0) throw no("砖数不足");
		u.bricks--; v.bricks++;
		if (v.bricks % 10 == 0 && v.userId != u.id) notify(v.userId, 3, s.task(v.taskId), v, u.id);
		active(u, 2);
		return m("brick", v.bricks);
	}

	Object usercomment() {
		User u = need();
		Video v = videoArg();
		if (str("comment").isEmpty()) throw no("评论不能为空");
		Comment c = add(s.comments, new Comment());
		c.videoId = v.id; c.userId = u.id; c.comment = str("comment");
		c.playedTime = Math.max(0, num("playedtime", 0));
		active(u, 5);
		return m("type", 0, "comment", commentJson(c));
	}

	Object attentionuser() {
		User u = need();
		User t = s.user(num("attentionid"));
		if (t == null) throw no("用户不存在");
		if (t == u) throw no("不能订阅自己");
		if (!s.subscribed(u.id, t.id)) {
			Sub x = add(s.subscriptions, new Sub());
			x.userId = u.id; x.targetId = t.id;
		}
		return m();
	}

	Object shardsuccess() {
		User u = need();
		u.bricks += 5;
		pay(u.id, 5, 1, 3, "分享视频奖励5砖");
		active(u, 10);
		return m("brick", 5);
	}

	Object usershared() {
		User u = need();
		Task t = taskArg("taskid");
		if (u.sharedTasks.contains(t.id)) throw no("已经领取过奖励");
		u.sharedTasks.add(t.id); u.balance += 10;
		pay(u.id, 10, 1, 3, "分享奖励：任务「" + t.require + "」" + yuan(10) + "元");
		return m("amount", yuan(10));
	}

	Object getuserinfo() {
		User u = other();
		Video best = null;
		for (Video v : s.videos)
			if (v.userId == u.id && (best == null || (v.isWin && !best.isWin) || (v.isWin == best.isWin && v.bricks > best.bricks)))
				best = v;
		Object bestVideo = best == null ? m("task", null, "video", m())
				: m("task", htask(s.task(best.taskId), new ArrayList<>()), "video", tdvideo(best));
		List<Info> l = new ArrayList<>();
		for (Info i : s.infos)
			if (i.userId == u.id && s.task(i.taskId) != null && (i.type == 0 || s.video(i.videoId) != null)) l.add(i);
		l.sort(Comparator.comparing((Info i) -> -i.time));
		List<long[]> stamps = new ArrayList<>();
		List<Object> items = new ArrayList<>();
		for (Info i : l) {
			Video v = s.video(i.videoId);
			stamps.add(new long[]{i.time});
			items.add(m("infoDate", i.time, "infoType", i.type, "infoDesc", i.desc, "task", task_(s.task(i.taskId)),
					"video", v == null ? null : hvideo(v)));
		}
		return m("user", huser(u), "bestVideo", bestVideo, "userInfos", byDay(stamps, items, "infos"));
	}

	Map<String, Object> follows(boolean subscribes) {
		User u = other();
		List<Sub> l = new ArrayList<>();
		for (Sub x : s.subscriptions) if ((subscribes ? x.userId : x.targetId) == u.id) l.add(x);
		l.sort(Comparator.comparing((Sub x) -> -x.time));
		List<long[]> stamps = new ArrayList<>();
		List<Object> items = new ArrayList<>();
		for (Sub x : l) {
			Map<String, Object> su = luser(s.user(subscribes ? x.targetId : x.userId), false);
			su.put("date", State.dayStart(x.time));
			stamps.add(new long[]{x.time});
			items.add(su);
		}
		return m(subscribes ? "subscribeUsers" : "fansUsers", byDay(stamps, items, "users"));
	}

	Object getusernotify() {
		User u = need();
		List<Notify> l = new ArrayList<>();
		for (Notify n : s.notifications) if (n.userId == u.id) l.add(n);
		l.sort(Comparator.comparing((Notify n) -> -n.time));
		List<Object> r = new ArrayList<>();
		for (Notify n : l) {
			Video v = s.video(n.videoId);
			Task t = s.task(n.taskId);
			r.add(m("pk", n.id, "video", v == null ? null : tdvideo(v), "user", huser(u), "task", t == null ? null : task_(t),
					"type", n.type, "fromUser", huser(s.user(n.fromUserId)), "isRead", n.isRead, "notifyTime", n.time));
		}
		return m("notifyInfos", r);
	}

	Object setnotifyreaded() {
		User u = need();
		int id = num("id");
		for (Notify n : s.notifications)
			if (n.id == id && n.userId == u.id) {
				n.isRead = true;
				return m();
			}
		throw no("通知不存在");
	}

	Object getuserpaymentdetail() {
		User u = need();
		List<Payment> l = new ArrayList<>();
		for (Payment x : s.payments) if (x.userId == u.id) l.add(x);
		l.sort(Comparator.comparing((Payment x) -> -x.time));
		List<Object> r = new ArrayList<>();
		for (Payment x : l)
			r.add(m("fields", m("transactionLog", x.log, "amount", yuan(x.amount), "inOut", x.inOut, "user", x.userId,
					"paymentType", x.paymentType, "transactionDateTime", x.time), "model", "appservice.payment", "pk", x.id));
		return r;
	}

	Object getuserbankcard() {
		User u = need();
		List<Object> r = new ArrayList<>();
		for (Card c : s.cards)
			if (c.userId == u.id)
				r.add(m("personName", c.personName, "phoneNumber", c.phoneNumber, "cardNumber", c.cardNumber,
						"bankName", c.bankName, "identityCard", c.identityCard, "pk", c.id, "user", huser(u)));
		return m("payment", r);
	}

	Card ownCard() {
		User u = need();
		int id = num("pk");
		for (Card c : s.cards) if (c.id == id && c.userId == u.id) return c;
		throw no("银行卡不存在");
	}

	Object deleteuserbankcard() {
		s.cards.remove(ownCard());
		return m();
	}

	Object adduserbankcard() {
		User u = need();
		String[] f = {str("personname"), str("cardnumber"), str("bankname"), str("phonenumber"), str("identitycard")};
		for (String x : f) if (x.isEmpty()) throw no("请填写完整的银行卡信息");
		Card c = add(s.cards, new Card());
		c.userId = u.id; c.personName = f[0]; c.cardNumber = f[1]; c.bankName = f[2]; c.phoneNumber = f[3]; c.identityCard = f[4];
		return m("pk", c.id);
	}

	Object userwithdrawals() {
		Card c = ownCard();
		long tenths;
		try {
			tenths = Math.round(Double.parseDouble(str("amount")) * 10);
		} catch (NumberFormatException e) {
			tenths = 0;
		}
		if (tenths <= 0) throw no("请输入有效金额");
		if (tenths > me.balance) throw no("余额不足");
		me.balance -= tenths;
		Withdrawal w = add(s.withdrawals, new Withdrawal());
		w.userId = me.id; w.cardId = c.id; w.amount = tenths;
		String n = c.cardNumber;
		pay(me.id, tenths, 0, 4, "提现到" + c.bankName + "（尾号" + n.substring(Math.max(0, n.length() - 4)) + "）" + yuan(tenths) + "元");
		return m("balance", (double) me.balance);
	}

	Object publishtask() {
		User u = need();
		String req = str("require");
		if (req.isEmpty()) throw no("请填写任务要求");
		int reward = num("reward"), type = num("tasktype", 0), days = num("expireday", 3);
		if (reward <= 0) throw no("奖励至少1砖");
		if (type < 0 || type > 2) throw no("任务类型无效");
		if (reward > u.bricks) throw no("砖数不足");
		Task t = add(s.tasks, new Task());
		t.taskNo = String.valueOf(1000 + t.id); t.require = req; t.reward = reward; t.taskType = type; t.publisher = u.id;
		t.publishTime = t.time;
		t.expireTime = t.publishTime + Math.max(1, days) * 86400L;
		double[] g = gps();
		if (g != null) { t.lat = g[0]; t.lng = g[1]; }
		u.bricks -= reward;
		info(u.id, 0, t, null, "发布了任务");
		return m("taskno", t.taskNo);
	}
}
