// Stand-in for the app's backend server, the SMS gateway (codes go to the log), the photo-search partner and the version-features page: an in-memory HTTP server.
package com.obrefen.navier.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendServer implements HttpHandler {
	static final String[] TEXTBOOKS = {"人教版", "苏教版", "北师大版", "沪教版", "鲁教版", "冀教版", "浙教版", "粤教版"};
	static final String[][] PARTNERS = {{"YOUR_CO_ID", "YOUR_CO_KEY"}};

	static class Account {
		int uid;
		String phone, token, password, avatar = "", channelId, appId;
		long paidUntil, gradeSet;
		int unreadReports;
		boolean wechatBound, opening;
		JsonObject student;
		byte[] avatarBytes;
		List<Lamp> lamps = new ArrayList<Lamp>();
		List<JsonObject> orders = new ArrayList<JsonObject>();
		List<JsonObject> notices = new ArrayList<JsonObject>();
	}

	static class Lamp {
		int id;
		String deviceId, comm = "魔灯魔豆", updated;
	}

	private final Random random = new Random();
	private final Map<String, Account> phones = new HashMap<String, Account>();
	private final Map<Integer, Account> uids = new HashMap<Integer, Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, List<JsonObject>> studies = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> searches = new HashMap<String, JsonObject>();
	private int nextUid = 10001, nextId = 1, status, polls;
	private boolean unsolved;
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("backend stand-in on " + server.address());
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer();
		server.listen(port);
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public void listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public String address() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	public synchronized String lastSmsCode(String phone) {
		return codes.get(phone);
	}

	public synchronized void setPaid(String phone, boolean paid) {
		phones.get(phone).paidUntil = paid ? System.currentTimeMillis() + 30L * 86400000L : 0;
	}

	public synchronized void setGradeSet(String phone, long time) {
		phones.get(phone).gradeSet = time;
	}

	/** A popup notice for the account, as the operators' side adds one: title, text and one or two buttons. */
	public synchronized int addNotice(String phone, String title, String text, String... buttons) {
		JsonObject task = new JsonObject();
		task.addProperty("btnCount", buttons.length);
		for (int i = 0; i < buttons.length; i++) {
			JsonObject button = new JsonObject();
			button.addProperty("name", buttons[i]);
			button.addProperty("funcJson", "{}");
			task.add("btn" + (i + 1), button);
		}
		task.addProperty("title", title);
		task.addProperty("content", text);
		JsonObject image = new JsonObject();
		image.addProperty("url", "");
		task.add("titleImg", image);
		JsonObject notice = new JsonObject();
		notice.addProperty("id", nextId++);
		notice.addProperty("popped", false);
		notice.add("task", task);
		phones.get(phone).notices.add(notice);
		return notice.get("id").getAsInt();
	}

	/** The photo-search partner answers each result poll with no answer yet, as for a photo it cannot solve. */
	public synchronized void setUnsolved(boolean unsolved) {
		this.unsolved = unsolved;
	}

	/** Result polls the photo-search partner has answered. */
	public synchronized int polls() {
		return polls;
	}

	public synchronized void setOpening(String phone, boolean opening) {
		phones.get(phone).opening = opening;
	}

	public synchronized void addStudy(String lampDeviceId, String time, int studyMinutes, int warnTimes) {
		JsonObject record = new JsonObject();
		record.addProperty("time", time);
		record.addProperty("study", studyMinutes);
		record.addProperty("warn", warnTimes);
		if (!studies.containsKey(lampDeviceId)) {
			studies.put(lampDeviceId, new ArrayList<JsonObject>());
		}
		studies.get(lampDeviceId).add(record);
	}

	public synchronized int addOrder(String phone, int subjectId, int reviewStatus, String score, int ticks, int crosses, int pages) {
		JsonObject order = new JsonObject();
		order.addProperty("id", nextId++);
		order.addProperty("subjectId", subjectId);
		order.addProperty("reviewStatus", reviewStatus);
		order.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss"));
		order.addProperty("score", score);
		order.addProperty("tickCount", ticks);
		order.addProperty("crossCount", crosses);
		order.addProperty("pagesCount", pages);
		order.addProperty("keyPartCount", crosses);
		order.addProperty("recheckStatus", -1);
		order.addProperty("read", false);
		order.add("unreads", new JsonArray());
		phones.get(phone).orders.add(0, order);
		return order.get("id").getAsInt();
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		byte[] body = read(ex.getRequestBody());
		JsonObject reply;
		status = 200;
		try {
			if (path.equals("/cmd")) {
				reply = command(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
			} else if (path.equals("/modmodo_intro/character_k8.html")) {
				send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>功能介绍</title></head>"
						+ "<body><h1>功能介绍</h1><p>本页由后端替身提供。</p></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.startsWith("/avatar/") && uids.containsKey(Integer.valueOf(path.substring(8)))) {
				send(ex, 200, "image/jpeg", uids.get(Integer.valueOf(path.substring(8))).avatarBytes);
				return;
			} else {
				reply = rest(ex, path, params(ex, body, files), files);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = null;
		}
		if (reply == null) {
			send(ex, 404, "text/plain", ("no such request: " + path).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, status, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject command(JsonObject request) {
		String cmd = request.get("main_cmd").getAsString() + "/" + request.get("sub_cmd").getAsString();
		JsonObject in = request.has("content") ? request.getAsJsonObject("content") : new JsonObject();
		JsonObject content = new JsonObject();
		if (cmd.equals("userLogin/requestSmsVerifyCode")) {
			return sendCode(str(in, "phoneNum")) == null ? result("error_code", -1001, "手机号码不正确", content) : result("error_code", 0, "", content);
		}
		if (cmd.equals("userLogin/login")) {
			String phone = str(in, "phoneNum");
			if (phone == null || !checkCode(phone, str(in, "verifyCode"))) {
				return result("error_code", -1000, "验证码不正确", content);
			}
			if (!phones.containsKey(phone)) {
				Account account = new Account();
				account.uid = nextUid++;
				account.phone = phone;
				phones.put(phone, account);
				uids.put(account.uid, account);
			}
			return login(phones.get(phone));
		}
		if (cmd.equals("userLogin/loginWithPassword")) {
			Account account = phones.get(str(in, "phoneNum"));
			if (account == null || account.password == null || !account.password.equals(str(in, "password"))) {
				status = 400;
				JsonObject reply = new JsonObject();
				reply.addProperty("errorCode", -1006);
				reply.addProperty("errorMessage", "手机号或密码错误");
				return reply;
			}
			return login(account);
		}
		if (cmd.equals("userLogin/forgetPwd")) {
			Account account = phones.get(str(in, "phoneNum"));
			if (account == null || !checkCode(account.phone, str(in, "verifyCode"))) {
				return result("error_code", -1000, "验证码不正确", content);
			}
			account.password = str(in, "password");
			return result("error_code", 0, "", content);
		}
		Account account = uids.get(num(in, "uid"));
		if (account == null) {
			return result("error_code", -1004, "用户不存在", content);
		}
		if (cmd.equals("userLogin/tokenLogin") || cmd.equals("userLogin/setPwd")) {
			if (account.token == null || !account.token.equals(str(in, "token"))) {
				return result("error_code", -1005, "登录已过期", content);
			}
			if (cmd.equals("userLogin/setPwd")) {
				account.password = str(in, "password");
			}
			return result("error_code", 0, "", content);
		}
		if (cmd.equals("userLamp/bindLamp")) {
			Lamp lamp = null;
			for (Lamp held : account.lamps) {
				if (held.deviceId.equals(str(in, "lamp_device_id"))) {
					lamp = held;
				}
			}
			if (lamp == null) {
				lamp = new Lamp();
				lamp.id = nextId++;
				lamp.deviceId = str(in, "lamp_device_id");
				account.lamps.add(lamp);
			}
			lamp.updated = now("yyyy-MM-dd HH:mm:ss");
			content.addProperty("id", lamp.id);
			return result("error_code", 0, "", content);
		}
		if (cmd.equals("userLamp/getLamps")) {
			return result("error_code", 0, "", lamps(account));
		}
		if (cmd.equals("userHomework/getFreeStatus")) {
			content.addProperty("result", account.paidUntil == 0);
			return result("error_code", 0, "", content);
		}
		Lamp lamp = lamp(account, num(in, cmd.equals("userLamp/changeLampComment") ? "user_lamp_id" : "lamp_id"));
		if (cmd.equals("userLamp/changeLampComment")) {
			if (lamp == null) {
				return result("error_code", -99, "台灯不存在", content);
			}
			lamp.comm = str(in, "comment");
			return result("error_code", 0, "", content);
		}
		if (cmd.equals("userReport/getUserReport")) {
			String day = str(in, "date") == null ? "" : str(in, "date").substring(0, 10);
			JsonArray records = new JsonArray();
			int minutes = 0, warns = 0;
			List<JsonObject> held = lamp == null ? null : studies.get(lamp.deviceId);
			for (int i = 0; held != null && i < held.size(); i++) {
				if (held.get(i).get("time").getAsString().startsWith(day)) {
					records.add(held.get(i));
					minutes += held.get(i).get("study").getAsInt();
					warns += held.get(i).get("warn").getAsInt();
				}
			}
			content.addProperty("date", day);
			content.addProperty("studyTimes", records.size());
			content.addProperty("studyMinutes", minutes);
			content.addProperty("warnTimes", warns);
			content.add("records", records);
			return result("error_code", lamp == null ? -99 : 0, lamp == null ? "台灯不存在" : "", content);
		}
		return null;
	}

	private JsonObject rest(HttpExchange ex, String path, Map<String, String> in, Map<String, byte[]> files) {
		JsonObject content = new JsonObject();
		String[] part = (path + "/-/-").split("/");
		if (path.equals("/verifyCode")) {
			String code = sendCode(in.get("phone"));
			if (code == null) {
				return result("error_code", -1001, "手机号码不正确", content);
			}
			content.addProperty("verifyCode", md5(code));
			return result("error_code", 0, "", content);
		}
		if (path.equals("/partner/search") || path.equals("/partner/result")) {
			return partner(path, in, files);
		}
		if (path.startsWith("/user/existence/")) {
			content.addProperty("result", phones.containsKey(part[3]));
			return result("errorCode", 0, "", content);
		}
		if (path.equals("/textbooks")) {
			JsonArray books = new JsonArray();
			for (int i = 0; i < TEXTBOOKS.length; i++) {
				books.add(textbook(i + 1));
			}
			content.add("textbooks", books);
			return result("errorCode", 0, "", content);
		}
		Account account = uids.get(in.containsKey("uid") ? Integer.valueOf(in.get("uid"))
				: part[3].matches("\\d+") ? Integer.valueOf(part[3]) : part[2].matches("\\d+") ? Integer.valueOf(part[2]) : -1);
		if (account == null) {
			return null;
		}
		if (path.equals("/userLamp/unbindLamp")) {
			Lamp lamp = lamp(account, Integer.parseInt(in.get("lampId")));
			account.lamps.remove(lamp);
			return result("error_code", lamp == null ? -99 : 0, lamp == null ? "台灯不存在" : "", content);
		}
		if (path.equals("/user/wechatBundle")) {
			content.addProperty("result", account.wechatBound);
		} else if (path.equals("/user/channelId")) {
			account.channelId = in.get("channelId");
			account.appId = in.get("appId");
		} else if (path.startsWith("/user/needSetPwd/")) {
			content.addProperty("result", account.password == null);
		} else if (path.startsWith("/user/products/")) {
			content.addProperty("status", account.opening ? 2 : daysLeft(account) > 0 ? 0 : -1);
			content.addProperty("daysLeft", daysLeft(account));
		} else if (path.matches("/user/\\d+/student(/modify)?") && ex.getRequestMethod().equals("POST")) {
			String name = in.get("name");
			JsonObject student = new JsonObject();
			student.addProperty("id", account.student == null ? nextId++ : account.student.get("id").getAsInt());
			student.addProperty("lastName", name.substring(0, Math.min(1, name.length())));
			student.addProperty("firstName", name.substring(Math.min(1, name.length())));
			student.addProperty("gender", Integer.parseInt(in.get("gender")));
			student.addProperty("grade", Integer.parseInt(in.get("grade")));
			student.addProperty("province", in.get("province"));
			student.addProperty("city", in.get("city"));
			student.addProperty("district", in.get("district"));
			account.avatarBytes = files.get("avatar");
			student.addProperty("avatar", "http://" + ex.getRequestHeaders().getFirst("Host") + "/avatar/" + account.uid + "?t=" + System.currentTimeMillis());
			JsonArray books = new JsonArray();
			for (String key : new String[]{"chBook", "mtBook", "enBook"}) {
				JsonObject book = new JsonObject();
				book.add("textbook", textbook(Integer.parseInt(in.get(key))));
				books.add(book);
			}
			student.add("txBooks", books);
			account.student = student;
			account.gradeSet = System.currentTimeMillis();
			content.add("student", student);
		} else if (path.matches("/user/\\d+/student")) {
			content.add("student", account.student);
		} else if (path.startsWith("/task/unpopped/")) {
			JsonArray tasks = new JsonArray();
			for (JsonObject notice : account.notices) {
				if (!notice.get("popped").getAsBoolean()) {
					tasks.add(notice);
				}
			}
			content.add("tasks", tasks);
		} else if (path.equals("/task/popped")) {
			JsonObject notice = null;
			for (JsonObject held : account.notices) {
				notice = held.get("id").getAsString().equals(in.get("taskId")) ? held : notice;
			}
			if (notice == null) {
				return result("errorCode", -99, "任务不存在", content);
			}
			notice.addProperty("popped", true);
		} else if (path.equals("/child/gradeAlert")) {
			Calendar start = Calendar.getInstance();
			start.set(start.get(Calendar.YEAR) - (start.get(Calendar.MONTH) < Calendar.SEPTEMBER ? 1 : 0), Calendar.SEPTEMBER, 1, 0, 0, 0);
			content.addProperty("result", account.student != null && account.gradeSet < start.getTimeInMillis());
		} else if (path.equals("/child/grade")) {
			if (account.student == null || !account.student.get("id").getAsString().equals(in.get("childId"))) {
				return result("errorCode", -99, "学生不存在", content);
			}
			account.student.addProperty("grade", Integer.parseInt(in.get("grade")));
			account.gradeSet = System.currentTimeMillis();
			content.addProperty("exp", daysLeft(account) > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(account.paidUntil)) : "");
			content.addProperty("daysLeft", daysLeft(account));
		} else if (path.startsWith("/homework/orders/")) {
			int start = Integer.parseInt(in.get("start")), count = Integer.parseInt(in.get("count"));
			JsonArray orders = new JsonArray();
			for (JsonObject order : account.orders) {
				if (order.get("subjectId").getAsString().equals(in.get("subjectId"))
						&& (!"1".equals(in.get("wrongTitle")) || order.get("crossCount").getAsInt() > 0) && start-- <= 0 && count-- > 0) {
					orders.add(order);
				}
			}
			content.add("orders", orders);
		} else if (path.startsWith("/homework/unreadOrderCount/")) {
			int count = 0;
			for (JsonObject order : account.orders) {
				count += order.get("reviewStatus").getAsInt() >= 2 && !order.get("read").getAsBoolean() ? 1 : 0;
			}
			content.addProperty("count", count);
		} else if (path.startsWith("/homework/unreadReportCount/")) {
			content.addProperty("count", account.unreadReports);
		} else if (path.startsWith("/homework/summaryOfToday")) {
			JsonArray summaries = new JsonArray();
			for (int subject = 1; subject <= 3; subject++) {
				JsonObject summary = new JsonObject();
				int orders = 0, ticks = 0, crosses = 0;
				for (JsonObject order : account.orders) {
					if (order.get("subjectId").getAsInt() == subject) {
						if (!summary.has("lastOrder") && path.startsWith("/homework/summaryOfTodayNew/")) {
							summary.add("lastOrder", order);
						}
						if (order.get("createTime").getAsString().startsWith(now("yyyy-MM-dd"))) {
							orders++;
							ticks += order.get("tickCount").getAsInt();
							crosses += order.get("crossCount").getAsInt();
						}
					}
				}
				summary.addProperty("subjectId", subject);
				summary.addProperty("orderCount", orders);
				summary.addProperty("tickCount", ticks);
				summary.addProperty("crossCount", crosses);
				summaries.add(summary);
			}
			content.add("summaries", summaries);
		} else {
			return null;
		}
		return result("errorCode", 0, "", content);
	}

	/** Paid days left, a started day counting as one; 0 when unpaid or expired. */
	private static int daysLeft(Account account) {
		long left = account.paidUntil - System.currentTimeMillis();
		return left > 0 ? (int) ((left + 86399999L) / 86400000L) : 0;
	}

	private JsonObject textbook(int id) {
		JsonObject book = new JsonObject();
		book.addProperty("id", id);
		book.addProperty("name", id >= 1 && id <= TEXTBOOKS.length ? TEXTBOOKS[id - 1] : "");
		return book;
	}

	private JsonObject partner(String path, Map<String, String> in, Map<String, byte[]> files) {
		String key = null;
		for (String[] partner : PARTNERS) {
			if (partner[0].equals(in.get("co_id"))) {
				key = partner[1];
			}
		}
		JsonObject reply = new JsonObject();
		if (path.equals("/partner/search")) {
			if (key == null || !md5(in.get("id") + key).equals(in.get("submit_key")) || files.get("pic") == null) {
				return partnerReply(-1, "submit_key 校验失败或缺少图片", null);
			}
			JsonObject search = new JsonObject();
			String id = String.valueOf(100000 + searches.size());
			search.addProperty("image_name", in.get("image_name"));
			search.addProperty("image_description", in.get("image_description"));
			search.addProperty("image", Base64.getEncoder().encodeToString(files.get("pic")));
			searches.put(id, search);
			reply.addProperty("image_search_id", id);
			return partnerReply(0, "ok", reply);
		}
		String id = in.get("image_search_ids");
		JsonObject search = searches.get(id);
		if (key == null || search == null || !md5(id + key).equals(in.get("get_result_key"))) {
			return partnerReply(-1, "get_result_key 校验失败", null);
		}
		polls++;
		// Unlike a real photo-search service, this code recognises and solves nothing. The answer
		// page only shows the photo's name, its byte count and the uploaded photo itself. The
		// result counts as solved whenever the photo has any bytes and setUnsolved is off.
		JsonObject answer = new JsonObject();
		int size = unsolved ? 0 : Base64.getDecoder().decode(search.get("image").getAsString()).length;
		answer.addProperty("answer_html_content", unsolved ? "" : "<html><body><p>" + search.get("image_name").getAsString() + " (" + size
				+ " bytes)</p><img width=\"100%\" src=\"data:image/jpeg;base64," + search.get("image").getAsString() + "\"/></body></html>");
		answer.addProperty("is_figured_out", size > 0 ? 1 : 0);
		answer.addProperty("subject", search.get("image_description").getAsString());
		answer.addProperty("knowledge_point", "");
		answer.addProperty("grade", "");
		answer.addProperty("qAbstract", search.get("image_name").getAsString());
		JsonArray results = new JsonArray();
		results.add(answer);
		return partnerReply(0, "ok", results);
	}

	private JsonObject partnerReply(int code, String message, JsonElement result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", code);
		reply.addProperty("msg", message);
		if (result != null) {
			reply.add("result", result);
		}
		return reply;
	}

	private JsonObject login(Account account) {
		account.token = md5(account.phone + random.nextLong());
		JsonObject content = new JsonObject();
		content.addProperty("uid", account.uid);
		content.addProperty("phoneNum", account.phone);
		content.addProperty("token", account.token);
		content.addProperty("avatar", account.avatar);
		content.addProperty("nickname", account.phone.substring(0, 3) + "****" + account.phone.substring(7));
		return result("error_code", 0, "", content);
	}

	private JsonObject lamps(Account account) {
		JsonArray list = new JsonArray();
		for (Lamp lamp : account.lamps) {
			JsonObject item = new JsonObject();
			item.addProperty("id", lamp.id);
			item.addProperty("lamp_deivce_id", lamp.deviceId);
			item.addProperty("comm", lamp.comm);
			item.addProperty("last_update_time", lamp.updated);
			list.add(item);
		}
		JsonObject content = new JsonObject();
		content.add("user_lamps", list);
		return content;
	}

	private Lamp lamp(Account account, int id) {
		for (Lamp lamp : account.lamps) {
			if (lamp.id == id) {
				return lamp;
			}
		}
		return null;
	}

	private String sendCode(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return null;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[sms] to " + phone + ": verify code " + code);
		return code;
	}

	private boolean checkCode(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	private static JsonObject result(String codeKey, int code, String message, JsonObject content) {
		JsonObject reply = new JsonObject();
		reply.addProperty(codeKey, code);
		reply.addProperty(codeKey.equals("errorCode") ? "errorMessage" : "error_msg", message);
		reply.add("content", content);
		return reply;
	}

	private static String str(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
	}

	private static int num(JsonObject in, String key) {
		return in.has(key) ? in.get(key).getAsInt() : -1;
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(HttpExchange ex, byte[] body, Map<String, byte[]> files) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String[] parts = new String(body, StandardCharsets.ISO_8859_1).split(boundary);
			for (String part : parts) {
				int split = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (split < 0 || name < 0 || name > split) {
					continue;
				}
				String key = part.substring(name + 6, part.indexOf('"', name + 6));
				byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, split).contains("filename=")) {
					files.put(key, value);
				} else {
					params.put(key, new String(value, StandardCharsets.UTF_8));
				}
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void form(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
