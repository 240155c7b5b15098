// Stands in for the app's iot-server: an in-memory REST server on loopback answering the calls of dao/ValdabexDao.java.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One store of named lists of JSON objects (the load file's format), a router by method and path under /iot-server/v1, and
 * the sessions made by /userKey. Every call but /userKey, /userTestKey and /companies needs the "apiKey" header of a session;
 * the caller's company scopes terminals, devices, alarms, users and zones. Errors answer {"errorCode","errorMsg"}.
 */
public class StubServer {
	private static final String ROOT = "/iot-server/v1";
	private final HttpServer server;
	private final Map<String, List<JsonObject>> db = new HashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	/** The SMS gateway the frame protocol sends its verification codes through. */
	public final SmsGateway sms = new SmsGateway();
	// the request being routed
	private String method, path, key;
	private String[] g;
	private JsonObject me;
	private int cs, my;

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(ROOT, this::handle);
		try { // the frame protocol at /terminal, when its handler class is there
			setFrameHandler((HttpHandler) Class.forName("stubserver.FrameHandler").getConstructor(StubServer.class).newInstance(this));
		} catch (ReflectiveOperationException none) {
		}
	}

	public void setFrameHandler(HttpHandler handler) {
		server.createContext(ROOT + "/terminal", handler);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The stored users (userSn, username, phone, email, role, companySn), without their passwords. */
	public synchronized List<JsonObject> users() {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject u : t("users"))
			r.add(userOut(u));
		return r;
	}

	/** The store list of that name as loaded (e.g. "updates" for the frame protocol). */
	public synchronized List<JsonObject> list(String name) {
		return new ArrayList<>(t(name));
	}

	/** Adds each list of the JSON object to the store list of that name. */
	public synchronized void load(Reader in) {
		for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet())
			for (JsonElement o : e.getValue().getAsJsonArray())
				t(e.getKey()).add(o.getAsJsonObject());
		// history points given by minutesAgo are placed that far before now
		for (JsonObject d : t("devices"))
			if (d.has("history"))
				for (Map.Entry<String, JsonElement> h : d.getAsJsonObject("history").entrySet())
					for (JsonElement p : h.getValue().getAsJsonArray())
						if (p.getAsJsonObject().has("minutesAgo"))
							p.getAsJsonObject().addProperty("timeStamp", time(System.currentTimeMillis() - num(p.getAsJsonObject(), "minutesAgo") * 60000L));
	}

	public void load(File json) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(json), StandardCharsets.UTF_8)) {
			load(in);
		}
	}

	/** Arguments: port [data file]. */
	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1)
			s.load(new File(args[1]));
		s.start();
		System.out.println("stub server on http://127.0.0.1:" + s.getPort() + ROOT);
	}

	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JsonElement out;
		try {
			String body = read(ex.getRequestBody());
			synchronized (this) {
				out = route(ex, body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body));
			}
		} catch (Fail f) {
			status = f.status;
			out = o("errorCode", String.valueOf(f.status), "errorMsg", f.getMessage());
		} catch (RuntimeException e) {
			status = 500;
			out = o("errorCode", "500", "errorMsg", String.valueOf(e));
		}
		byte[] b = out == null ? new byte[0] : out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
		ex.close();
	}

	private JsonElement route(HttpExchange ex, JsonElement in) {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath().substring(ROOT.length());
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		key = ex.getRequestHeaders().getFirst("apiKey");
		if (on("GET", "/userKey")) {
			JsonObject c = find("companies", "companyName", q.get("company"));
			for (JsonObject u : t("users"))
				if (c != null && num(u, "companySn") == num(c, "companySn") && str(u, "username").equals(q.get("username"))
						&& str(u, "pass").equalsIgnoreCase(q.get("pass")))
					return apiKey(u);
			throw new Fail(401, "用户名、企业或密码错误");
		}
		if (on("GET", "/userTestKey")) {
			for (JsonObject u : t("users"))
				if (u.has("trial") && u.get("trial").getAsBoolean())
					return apiKey(u);
			throw new Fail(404, "没有试用账号");
		}
		if (on("POST", "/companies")) {
			JsonObject b = in.getAsJsonObject();
			if (str(b, "companyName").isEmpty() || str(b, "adminName").isEmpty())
				throw new Fail(400, "信息不完整");
			if (find("companies", "companyName", str(b, "companyName")) != null)
				throw new Fail(409, "企业已注册");
			JsonObject c = o("companySn", nextSn("companies", "companySn"), "companyName", str(b, "companyName"), "phone", str(b, "phone"));
			t("companies").add(c);
			t("users").add(o("userSn", nextSn("users", "userSn"), "username", str(b, "adminName"), "pass", str(b, "password").toLowerCase(),
					"phone", str(b, "phone"), "email", "", "role", 2, "companySn", num(c, "companySn")));
			return c;
		}
		me = key == null || !sessions.containsKey(key) ? null : find("users", "userSn", sessions.get(key));
		if (me == null)
			throw new Fail(401, "请先登录");
		cs = num(me, "companySn");
		my = num(me, "userSn");
		if (on("GET", "/logout")) {
			sessions.remove(key);
			return null;
		}
		// users
		if (on("GET", "/users")) {
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject u : t("users"))
				if (num(u, "companySn") == cs)
					r.add(userOut(u));
			return page(r, q);
		}
		if (on("POST", "/users")) {
			JsonObject b = in.getAsJsonObject();
			if (str(b, "username").isEmpty() || str(b, "pass").isEmpty())
				throw new Fail(400, "信息不完整");
			for (JsonObject u : t("users"))
				if (num(u, "companySn") == cs && str(u, "username").equals(str(b, "username")))
					throw new Fail(409, "用户名已存在");
			JsonObject u = o("userSn", nextSn("users", "userSn"), "username", str(b, "username"), "pass", pass(str(b, "pass")),
					"phone", str(b, "phone"), "email", str(b, "email"), "role", b.has("role") ? num(b, "role") : 4, "companySn", cs);
			t("users").add(u);
			return userOut(u);
		}
		if (on("DELETE", "/users/(\\d+)")) {
			int u = num(user(arg(1)), "userSn");
			t("users").remove(user(u));
			for (String list : new String[] { "members", "follows", "rights", "clocks" })
				t(list).removeIf(x -> num(x, "userSn") == u);
			sessions.values().removeIf(x -> x == u);
			return null;
		}
		if (on("PUT", "/users/(\\d+)")) {
			copy(in.getAsJsonObject(), user(arg(1)), "phone", "email");
			return null;
		}
		if (on("PUT", "/users/(\\d+)/pass")) {
			JsonObject u = user(arg(1)), b = in.getAsJsonObject();
			if (!str(u, "pass").equalsIgnoreCase(pass(str(b, "oldPass"))))
				throw new Fail(400, "原密码错误");
			u.addProperty("pass", pass(str(b, "newPass")));
			return null;
		}
		// zones and their members
		if (on("GET", "/zones"))
			return zonesOf(my, false);
		if (on("POST", "/zones")) {
			String name = str(in.getAsJsonObject(), "name");
			if (name.isEmpty())
				throw new Fail(400, "分组名称不能为空");
			JsonObject z = o("sn", nextSn("zones", "sn"), "name", name, "companySn", cs, "ownerUserSn", my);
			JsonObject m = o("zoneSn", num(z, "sn"), "userSn", my, "auth", 1, "isAdmin", 1, "isOwner", 1);
			t("zones").add(z);
			t("members").add(m);
			return zoneOut(m);
		}
		if (on("DELETE", "/zones/(\\d+)")) {
			int z = num(zone(arg(1)), "sn");
			t("zones").remove(zone(z));
			t("members").removeIf(x -> num(x, "zoneSn") == z);
			for (JsonObject d : t("devices"))
				if (num(d, "zoneId") == z)
					d.addProperty("zoneId", 0);
			for (JsonObject r : t("rtus"))
				if (num(r, "zoneSn") == z)
					r.addProperty("zoneSn", 0);
			return null;
		}
		if (on("GET", "/user/(\\d+)/zones"))
			return zonesOf(num(user(arg(1)), "userSn"), false);
		if (on("GET", "/user/(\\d+)/zones/admin"))
			return zonesOf(num(user(arg(1)), "userSn"), true);
		if (on("PUT", "/user/(\\d+)/zones")) {
			int u = num(user(arg(1)), "userSn");
			for (JsonElement e : in.getAsJsonArray()) {
				int z = num(zone(num(e.getAsJsonObject(), "zoneSn")), "sn");
				member(z, u, true).addProperty("auth", num(e.getAsJsonObject(), "auth"));
			}
			return null;
		}
		if (on("GET", "/zone/(\\d+)/users")) {
			JsonArray r = new JsonArray();
			for (JsonObject m : t("members"))
				if (num(m, "zoneSn") == num(zone(arg(1)), "sn"))
					r.add(zoneOut(m));
			return r;
		}
		if (on("POST", "/zone/(\\d+)/users")) {
			int z = num(zone(arg(1)), "sn");
			JsonObject u = null;
			for (JsonObject x : t("users"))
				if (num(x, "companySn") == cs && str(x, "username").equals(str(in.getAsJsonObject(), "userName")))
					u = x;
			if (u == null)
				return o("retCode", 0, "retMsg", "用户不存在");
			if (member(z, num(u, "userSn"), false) != null)
				return o("retCode", 0, "retMsg", "用户已在该分组中");
			member(z, num(u, "userSn"), true);
			return o("retCode", 1, "retMsg", "添加成功");
		}
		if (on("DELETE", "/zone/(\\d+)/users/(\\d+)")) {
			JsonObject m = member(num(zone(arg(1)), "sn"), arg(2), false);
			if (m == null)
				throw new Fail(404, "该用户不在分组中");
			JsonObject r = zoneOut(m);
			t("members").remove(m);
			return r;
		}
		if (on("POST", "/zone/(\\d+)/users/(\\d+)/admin") || on("DELETE", "/zone/(\\d+)/users/(\\d+)/admin")) {
			JsonObject m = member(num(zone(arg(1)), "sn"), arg(2), false);
			if (m == null)
				return o("retCode", 0, "retMsg", "该用户不在分组中");
			m.addProperty("isAdmin", method.equals("POST") ? 1 : 0);
			return o("retCode", 1, "retMsg", "设置成功");
		}
		if (on("POST", "/zone/(\\d+)/devices")) {
			int z = num(zone(arg(1)), "sn");
			for (JsonElement e : in.getAsJsonArray())
				device(num(e.getAsJsonObject(), "deviceSn")).addProperty("zoneId", z);
			return new JsonPrimitive(z);
		}
		// terminals and devices
		if (on("GET", "/rtus")) {
			JsonArray r = new JsonArray();
			for (JsonObject x : t("rtus"))
				if (num(x, "companySn") == cs)
					r.add(x);
			return r;
		}
		if (on("POST", "/rtus")) {
			JsonObject b = in.getAsJsonObject(), r = find("rtus", "hwId", str(b, "hwId"));
			if (r == null)
				return o("retCode", 0);
			if (num(r, "companySn") != 0 && num(r, "companySn") != cs)
				return o("retCode", 0, "retMsg", "该终端已被其他企业添加");
			int z = num(zone(num(b, "zoneSn")), "sn"), n = 0;
			r.addProperty("companySn", cs);
			r.addProperty("zoneSn", z);
			for (JsonObject d : t("devices"))
				if (num(d, "rtuSn") == num(r, "sn")) {
					d.addProperty("zoneId", z);
					n++;
				}
			return o("retCode", 1, "retMsg", "已添加终端" + str(r, "name") + "，共" + n + "个设备");
		}
		if (on("GET", "/devices"))
			return devicesOut(-1);
		if (on("GET", "/rtu/(\\d+)/devices"))
			return devicesOut(arg(1));
		if (on("GET", "/devices/(\\d+)"))
			return deviceOut(device(arg(1)));
		if (on("PUT", "/devices/(\\d+)")) { // rename, product name, vendor and model
			copy(in.getAsJsonObject(), device(arg(1)), "name", "productName", "vendorSn", "vendorName", "modelSn", "modelName");
			return null;
		}
		if (on("DELETE", "/devices/(\\d+)")) {
			t("devices").remove(device(arg(1)));
			return null;
		}
		if (on("PUT", "/devices/(\\d+)/local")) {
			device(arg(1)).add("location", in);
			return null;
		}
		if (on("GET", "/device/(\\d+)/data")) {
			JsonObject d = device(arg(1)), r = d.has("data") ? d.getAsJsonObject("data").deepCopy() : o("timeStamp", str(d, "updateTime"));
			for (String k : new String[] { "values", "alarms" })
				if (!r.has(k))
					r.add(k, new JsonArray());
			return r;
		}
		if (on("GET", "/device/(\\d+)/data/(\\d+)/history")) {
			JsonObject h = device(arg(1)).getAsJsonObject("history");
			JsonArray r = new JsonArray();
			if (h != null && h.has(g[2]))
				for (JsonElement p : h.getAsJsonArray(g[2]))
					if (within(str(p.getAsJsonObject(), "timeStamp"), q))
						r.add(p);
			return r;
		}
		if (on("GET", "/device/(\\d+)/config")) {
			JsonObject d = device(arg(1));
			return d.has("config") ? d.get("config") : new JsonArray();
		}
		if (on("PUT", "/device/(\\d+)/config/(\\d+)")) {
			JsonObject d = device(arg(1));
			if (d.has("config"))
				for (JsonElement c : d.getAsJsonArray("config"))
					if (num(c.getAsJsonObject(), "sn") == arg(2)) {
						copy(in.getAsJsonObject(), c.getAsJsonObject(), "value");
						return null;
					}
			throw new Fail(404, "配置项不存在");
		}
		// field-side tables
		if (on("GET", "/device/type"))
			return arr(t("deviceTypes"));
		if (on("GET", "/alarm/level"))
			return arr(t("alarmLevels"));
		if (on("GET", "/alarm/status"))
			return arr(t("alarmStatuses"));
		if (on("GET", "/alarm/type"))
			return arr(t("alarmTypes"));
		if (on("GET", "/messages/type"))
			return arr(t("messageTypes"));
		// alarms
		if (on("GET", "/alarm/last")) { // the current ones: new, neither recovered nor confirmed
			List<JsonObject> r = new ArrayList<>();
			for (JsonObject a : alarms())
				if (num(a, "status") == 1)
					r.add(alarmOut(a));
			return page(r, q);
		}
		if (on("GET", "/alarm/history")) {
			JsonArray r = new JsonArray();
			for (JsonObject a : alarms())
				if (within(str(a, "genTime"), q) && (!q.containsKey("device") || q.get("device").equals(str(a, "deviceSn")))
						&& (!q.containsKey("rtu") || q.get("rtu").equals(str(find("devices", "sn", num(a, "deviceSn")), "rtuSn"))))
					r.add(alarmOut(a));
			return r;
		}
		if (on("GET", "/alarm/history2")) { // count alarms older than startSn (0: the newest)
			JsonArray r = new JsonArray();
			int start = num(q, "startSn"), count = num(q, "count");
			for (JsonObject a : alarms())
				if ((start <= 0 || num(a, "sn") < start) && r.size() < count)
					r.add(alarmOut(a));
			return r;
		}
		if (on("GET", "/alarm/count")) {
			int[] n = new int[7];
			for (JsonObject d : t("devices"))
				if (mine(d)) {
					n[0]++;
					n[1] += num(d, "status") == 1 ? 1 : 0;
					n[2] += num(d, "status") == 2 ? 1 : 0;
				}
			for (JsonObject a : alarms())
				if (num(a, "status") == 1) {
					n[3]++;
					n[3 + Math.max(1, Math.min(3, num(a, "level")))]++;
				}
			return o("deviceTotal", n[0], "deviceAlarm", n[1], "deviceOffline", n[2], "alarmTotal", n[3], "alarmCritical", n[4], "alarmWarn", n[5],
					"alarmInfo", n[6]);
		}
		if (on("GET", "/alarm/data/(\\d+)"))
			return alarmOut(alarm(arg(1)));
		if (on("PUT", "/alarm/data/(\\d+)")) {
			JsonObject a = alarm(arg(1)), b = in.getAsJsonObject();
			copy(b, a, "comments");
			if (num(b, "status") == 3) {
				JsonObject u = b.has("userSn") ? find("users", "userSn", num(b, "userSn")) : me;
				copy(o("status", 3, "accepter", num(u, "userSn"), "accepterName", str(u, "username"), "acceptTime", time(System.currentTimeMillis())), a,
						"status", "accepter", "accepterName", "acceptTime");
			}
			return null;
		}
		// messages
		if (on("GET", "/messages/page")) {
			JsonArray r = new JsonArray();
			int start = num(q, "startSn"), count = num(q, "count"), type = num(q, "type");
			for (JsonObject m : messages())
				if ((start <= 0 || num(m, "sn") < start) && (type == 0 || num(m, "messagesType") == type) && r.size() < count)
					r.add(m);
			return r;
		}
		if (on("GET", "/messages/all"))
			return arr(messages());
		if (on("GET", "/messages/unread/count")) {
			int n = 0;
			for (JsonObject m : messages())
				n += str(m, "readTime").isEmpty() ? 1 : 0;
			return o("count", n);
		}
		if (on("PUT", "/messages/all/readed")) {
			for (JsonObject m : messages())
				if (str(m, "readTime").isEmpty())
					copy(o("readTime", time(System.currentTimeMillis()), "status", "1"), m, "readTime", "status");
			return null;
		}
		// follows, rights, reminders, vendors and models, feedback
		if (on("GET", "/user/(\\d+)/follow/devices")) {
			JsonArray r = new JsonArray();
			for (JsonObject f : t("follows"))
				if (num(f, "userSn") == arg(1) && find("devices", "sn", num(f, "deviceSn")) != null && mine(find("devices", "sn", num(f, "deviceSn"))))
					r.add(deviceOut(find("devices", "sn", num(f, "deviceSn"))));
			return r;
		}
		if (on("DELETE", "/user/(\\d+)/follow/devices")) {
			for (JsonElement e : in.getAsJsonArray())
				t("follows").removeIf(f -> num(f, "userSn") == arg(1) && num(f, "deviceSn") == num(e.getAsJsonObject(), "deviceSn"));
			return null;
		}
		if (on("GET", "/user/(\\d+)/devices")) {
			int u = num(user(arg(1)), "userSn");
			JsonArray r = new JsonArray();
			for (JsonElement e : devicesOut(-1)) {
				JsonObject d = e.getAsJsonObject(), a = right(u, num(d, "sn"), false);
				r.add(o("userSn", u, "deviceSn", num(d, "sn"), "deviceName", str(d, "name"), "rtuSn", num(d, "rtuSn"), "rtuName", str(d, "rtuName"), "type",
						num(d, "type"), "typeName", str(d, "typeName"), "zoneSn", num(d, "zoneId"), "zoneId", num(d, "zoneId"), "zoneName", str(d, "zoneName"),
						"authView", num(a, "authView"), "authControl", num(a, "authControl"), "authNotify", num(a, "authNotify")));
			}
			return r;
		}
		if (on("PUT", "/user/(\\d+)/devices")) {
			int u = num(user(arg(1)), "userSn");
			for (JsonElement e : in.getAsJsonArray())
				copy(e.getAsJsonObject(), right(u, num(device(num(e.getAsJsonObject(), "deviceSn")), "sn"), true), "authView", "authControl", "authNotify");
			return null;
		}
		if (on("GET", "/assignment/service/devices")) {
			JsonArray r = new JsonArray();
			for (JsonObject c : t("clocks"))
				if (num(c, "userSn") == my)
					r.add(c);
			return r;
		}
		if (on("POST", "/assignment/service/devices")) {
			JsonObject c = in.getAsJsonObject();
			device(num(c, "deviceSn"));
			c.addProperty("sn", nextSn("clocks", "sn"));
			c.addProperty("userSn", my);
			t("clocks").add(c);
			return null;
		}
		if (on("PUT", "/assignment/service/devices/(\\d+)") || on("DELETE", "/assignment/service/devices/(\\d+)")) {
			JsonObject c = null;
			for (JsonObject x : t("clocks"))
				if (num(x, "userSn") == my && num(x, "deviceSn") == arg(1))
					c = x;
			if (c == null)
				throw new Fail(404, "提醒不存在");
			if (method.equals("DELETE"))
				t("clocks").remove(c);
			else
				for (Map.Entry<String, JsonElement> e : in.getAsJsonObject().entrySet())
					if (!e.getKey().matches("sn|userSn|deviceSn"))
						c.add(e.getKey(), e.getValue());
			return null;
		}
		if (on("GET", "/deviceModel/vendors")) {
			JsonArray r = new JsonArray();
			for (JsonObject v : t("vendors"))
				if (!models(q.get("deviceTypeSn"), str(v, "vendorSn")).isEmpty())
					r.add(v);
			return r;
		}
		if (on("GET", "/deviceModel/models")) {
			JsonArray r = new JsonArray();
			for (JsonObject m : models(q.get("deviceTypeSn"), q.get("vendorSn"))) {
				JsonObject x = m.deepCopy();
				x.addProperty("vendorName", str(find("vendors", "vendorSn", str(m, "vendorSn")), "vendorName"));
				r.add(x);
			}
			return r;
		}
		if (on("POST", "/feedbacks")) {
			JsonObject f = in.getAsJsonObject();
			copy(o("userSN", my, "userName", str(me, "username"), "timeStamp", time(System.currentTimeMillis())), f, "userSN", "userName", "timeStamp");
			t("feedbacks").add(f);
			return null;
		}
		throw new Fail(404, "没有这个接口: " + method + " " + path);
	}

	// ---- the store

	private List<JsonObject> t(String name) {
		return db.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private JsonObject find(String table, String k, Object v) {
		for (JsonObject o : t(table))
			if (str(o, k).equals(String.valueOf(v)))
				return o;
		return null;
	}

	private int nextSn(String table, String k) {
		int n = 0;
		for (JsonObject o : t(table))
			n = Math.max(n, num(o, k));
		return n + 1;
	}

	private JsonObject apiKey(JsonObject u) {
		String k = UUID.randomUUID().toString().replace("-", "");
		sessions.put(k, num(u, "userSn"));
		return o("apiKey", k, "expire", time(System.currentTimeMillis() + 86400000L), "userSn", num(u, "userSn"), "role", num(u, "role"));
	}

	private JsonObject user(int sn) {
		JsonObject u = find("users", "userSn", sn);
		if (u == null || num(u, "companySn") != cs)
			throw new Fail(404, "用户不存在");
		return u;
	}

	private JsonObject userOut(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("pass");
		return o;
	}

	private JsonObject zone(int sn) {
		JsonObject z = find("zones", "sn", sn);
		if (z == null || num(z, "companySn") != cs)
			throw new Fail(404, "分组不存在");
		return z;
	}

	private JsonObject member(int zone, int user, boolean create) {
		for (JsonObject m : t("members"))
			if (num(m, "zoneSn") == zone && num(m, "userSn") == user)
				return m;
		JsonObject m = create ? o("zoneSn", zone, "userSn", user, "auth", 1, "isAdmin", 0, "isOwner", 0) : null;
		if (create)
			t("members").add(m);
		return m;
	}

	/** A membership as the app's UserZone: the zone (sn, name) and the member with its rights. */
	private JsonObject zoneOut(JsonObject m) {
		JsonObject z = find("zones", "sn", num(m, "zoneSn")), u = find("users", "userSn", num(m, "userSn"));
		JsonObject c = find("companies", "companySn", num(u, "companySn"));
		return o("sn", num(z, "sn"), "name", str(z, "name"), "zoneSn", num(z, "sn"), "zoneName", str(z, "name"), "zoneCompanySn", num(z, "companySn"),
				"ownerUserSn", num(z, "ownerUserSn"), "userSn", num(u, "userSn"), "userName", str(u, "username"), "userCompanySn", num(u, "companySn"),
				"userCompanyName", str(c, "companyName"), "auth", num(m, "auth"), "isAdmin", num(m, "isAdmin"), "isOwner", num(m, "isOwner"));
	}

	private JsonArray zonesOf(int user, boolean admin) {
		JsonArray r = new JsonArray();
		for (JsonObject m : t("members"))
			if (num(m, "userSn") == user && (!admin || num(m, "isAdmin") == 1 || num(m, "isOwner") == 1))
				r.add(zoneOut(m));
		return r;
	}

	/** A device is the caller's when its terminal belongs to the caller's company. */
	private boolean mine(JsonObject d) {
		JsonObject r = find("rtus", "sn", num(d, "rtuSn"));
		return r != null && num(r, "companySn") == cs;
	}

	private JsonObject device(int sn) {
		JsonObject d = find("devices", "sn", sn);
		if (d == null || !mine(d))
			throw new Fail(404, "设备不存在");
		return d;
	}

	/** A device as the app's Device: the field-side data left out, the names of its terminal, zone and type filled in. */
	private JsonObject deviceOut(JsonObject d) {
		JsonObject o = d.deepCopy(), r = find("rtus", "sn", num(d, "rtuSn"));
		o.remove("data");
		o.remove("config");
		o.remove("history");
		o.addProperty("rtuName", str(r, "name"));
		o.addProperty("zoneName", str(find("zones", "sn", num(d, "zoneId")), "name"));
		o.addProperty("typeName", str(find("deviceTypes", "sn", num(d, "type")), "name"));
		o.addProperty("deviceSn", num(d, "sn"));
		o.addProperty("deviceName", str(d, "name"));
		if (!o.has("location") && r != null && r.has("location"))
			o.add("location", r.get("location"));
		return o;
	}

	private JsonArray devicesOut(int rtu) {
		JsonArray r = new JsonArray();
		for (JsonObject d : t("devices"))
			if (mine(d) && (rtu < 0 || num(d, "rtuSn") == rtu))
				r.add(deviceOut(d));
		return r;
	}

	private JsonObject right(int user, int device, boolean create) {
		for (JsonObject a : t("rights"))
			if (num(a, "userSn") == user && num(a, "deviceSn") == device)
				return a;
		JsonObject a = o("userSn", user, "deviceSn", device, "authView", 0, "authControl", 0, "authNotify", 0);
		if (create)
			t("rights").add(a);
		return a;
	}

	/** The caller's alarms, newest first. */
	private List<JsonObject> alarms() {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject a : t("alarms"))
			if (find("devices", "sn", num(a, "deviceSn")) != null && mine(find("devices", "sn", num(a, "deviceSn"))))
				r.add(a);
		r.sort((a, b) -> num(b, "sn") - num(a, "sn"));
		return r;
	}

	private JsonObject alarm(int sn) {
		for (JsonObject a : alarms())
			if (num(a, "sn") == sn)
				return a;
		throw new Fail(404, "告警不存在");
	}

	private JsonObject alarmOut(JsonObject a) {
		JsonObject o = a.deepCopy(), d = deviceOut(find("devices", "sn", num(a, "deviceSn")));
		for (String k : new String[] { "rtuSn", "rtuName", "zoneName", "location" })
			if (d.has(k))
				o.add(k, d.get(k));
		o.addProperty("deviceName", str(d, "name"));
		JsonObject type = find("alarmTypes", "type", num(a, "type"));
		if (type != null)
			o.addProperty("typeName", str(type, "name"));
		return o;
	}

	/** The caller's messages, newest first. */
	private List<JsonObject> messages() {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject m : t("messages"))
			if (num(m, "notifyUserSn") == my)
				r.add(m);
		r.sort((a, b) -> num(b, "sn") - num(a, "sn"));
		return r;
	}

	private List<JsonObject> models(String type, String vendor) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject m : t("models"))
			if ((type == null || type.isEmpty() || type.equals(str(m, "deviceTypeSn"))) && (vendor == null || vendor.equals(str(m, "vendorSn"))))
				r.add(m);
		return r;
	}

	// ---- helpers

	private boolean on(String m, String pattern) {
		Matcher x = Pattern.compile(pattern).matcher(path);
		if (!m.equals(method) || !x.matches())
			return false;
		g = new String[x.groupCount() + 1];
		for (int i = 0; i < g.length; i++)
			g[i] = x.group(i);
		return true;
	}

	private int arg(int i) {
		return Integer.parseInt(g[i]);
	}

	private static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof Number)
				o.addProperty((String) kv[i], (Number) kv[i + 1]);
			else
				o.addProperty((String) kv[i], (String) kv[i + 1]);
		return o;
	}

	private static JsonArray arr(List<JsonObject> l) {
		JsonArray r = new JsonArray();
		for (JsonObject o : l)
			r.add(o);
		return r;
	}

	/** page (from 1) of pagesize entries; all when either is missing or 0. */
	private static JsonArray page(List<JsonObject> l, Map<String, String> q) {
		int p = num(q, "page"), s = num(q, "pagesize");
		return arr(p > 0 && s > 0 ? l.subList(Math.min((p - 1) * s, l.size()), Math.min(p * s, l.size())) : l);
	}

	/** Copies the given keys that the source holds (not null). */
	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys)
			if (from.has(k) && !from.get(k).isJsonNull())
				to.add(k, from.get(k));
	}

	private static int num(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() || str(o, k).isEmpty() ? 0 : o.get(k).getAsInt();
	}

	private static int num(Map<String, String> q, String k) {
		return q.containsKey(k) && !q.get(k).isEmpty() ? Integer.parseInt(q.get(k)) : 0;
	}

	private static String str(JsonObject o, String k) {
		return o == null || !o.has(k) || !o.get(k).isJsonPrimitive() ? "" : o.get(k).getAsString();
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** A "yyyy-MM-dd HH:mm:ss" time within the query's start and end (yyyyMMddHHmmss); all when they are missing. */
	private static boolean within(String time, Map<String, String> q) {
		String t = time.replaceAll("\\D", ""), s = q.get("start"), e = q.get("end");
		// an end given as a day (yyyyMMdd) takes in the whole of that day
		return (s == null || s.isEmpty() || t.compareTo(s) >= 0)
				&& (e == null || e.isEmpty() || t.substring(0, Math.min(t.length(), e.length())).compareTo(e) <= 0);
	}

	/** The MD5 of the URL-encoded password, as the login screen sends it. */
	private static String pass(String plain) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(URLEncoder.encode(plain, "UTF-8").getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&"))
				try {
					q.put(URLDecoder.decode(p.replaceAll("=.*", ""), "UTF-8"), p.contains("=") ? URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8") : "");
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
		return q;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}
}
