/*
 * Stand-in for the social-security centres' server (the real one cannot be had). It answers the
 * app's form POSTs under /insightService.asmx/ with the fields and codes the app reads, from one
 * JSON data file (centres, people with their records and messages, the newest version), and serves
 * the people's photos and the update apk. Changes are kept in memory only. Every reply is JSON whose
 * "message" holds error_code and error_msg. The likeness of two photos is a plain comparison of
 * their shrunk grey images, not a face engine.
 */
package com.simple.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {
	private static final String API = "/insightService.asmx/";
	private final HttpServer http;
	private final File dir;
	private final JSONObject data;
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();

	public StandInServer(File dataFile, int port) throws IOException, JSONException {
		System.setProperty("java.awt.headless", "true");
		dir = dataFile.getAbsoluteFile().getParentFile();
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The address each centre gives as its serverhttp. */
	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The data as the server now holds it. */
	public JSONObject data() {
		return data;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith(API) && exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject reply = call(path.substring(API.length()), form);
				body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				body = file(path.substring(1));
				type = "application/octet-stream";
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private byte[] file(String name) throws IOException {
		if (photos.containsKey(name)) {
			return photos.get(name);
		}
		File file = new File(dir, name);
		boolean inside = file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		return inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static JSONObject reply(String code, String msg) throws JSONException {
		JSONObject message = new JSONObject().put("error_code", code).put("error_msg", msg);
		return new JSONObject().put("message", message.toString());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private synchronized JSONObject call(String method, Map<String, String> form) throws JSONException, IOException {
		if (method.equals("GetEditionID")) {
			JSONArray centres = data.getJSONArray("centres");
			for (int i = 0; i < centres.length(); i++) {
				centres.getJSONObject(i).put("serverhttp", address());
			}
			return reply("2018000", "获取成功").put("data", centres);
		}
		if (method.equals("checkVersion")) {
			JSONObject newest = data.getJSONObject("version");
			if (newest.getString("version").equals(form.get("new_version"))) {
				return reply("2060202", "已是最新版本");
			}
			return reply("2060200", "有新版本").put("version", newest.getString("version"))
					.put("content", newest.getString("content"))
					.put("apk_path", address() + "/" + newest.getString("apk"));
		}
		if (method.equals("Login")) {
			JSONObject person = person(form.get("username"));
			if (person == null) {
				return reply("2018101", "用户不存在");
			}
			if (!person.getString("password").equals(form.get("passWord"))) {
				return reply("2018104", "密码错误，请重新登录");
			}
			person.put("registration_id", form.get("registration_id"));
			JSONObject reply = reply("2018100", "登录成功");
			for (String key : new String[] {"GRID", "GRName", "IdentityID", "password", "sbdjzt", "Veindjzt", "RZDate",
					"ydjm", "telephone", "HomeAddress", "examine", "equipment", "video"}) {
				reply.put(key, person.getString(key));
			}
			return reply.put("photopath", person.optString("photo", "null"));
		}
		JSONObject person = person(form.get("grid"));
		if (person != null && form.containsKey("city")) {
			// Where the latest photo was taken.
			person.put("latitude", form.get("latitude")).put("longitude", form.get("longitude")).put("city", form.get("city"));
		}
		if (person == null) {
			return method.equals("LoginOut") ? reply("2018900", "退出成功") : reply("2018101", "用户不存在");
		}
		switch (method) {
			case "LoginOut":
				person.remove("registration_id");
				return reply("2018900", "退出成功");
			case "Updatepassword":
				if (!person.getString("password").equals(form.get("passwordOld"))) {
					return reply("2018701", "原密码错误");
				}
				person.put("password", form.get("passwordNew"));
				return reply("2018700", "密码修改成功");
			case "UpdatePersonnel":
				String value = form.get("value");
				switch (String.valueOf(form.get("Method"))) {
					case "1":
						person.put("telephone", value);
						return reply("2018600", "手机号码修改成功");
					case "2":
						person.put("HomeAddress", value);
						return reply("2018602", "居住地址修改成功");
					case "3":
						person.put("videoReason", value).put("video", "申请中");
						return reply("2040200", "视频申请已提交");
				}
				return reply("2018601", "修改类型有误");
			case "AtdRecord":
				return list(person.getJSONArray("records"), "2018400", "2018401", "暂无年检记录");
			case "GetMessage":
				return list(person.getJSONArray("messages"), "2018500", "2018501", "暂无消息");
			case "Statement":
				person.put("1".equals(form.get("Method")) ? "sbdjzt" : "examine", "2");
				return reply("2018800", "申诉已提交");
			case "Register":
				byte[] image = decode(form.get("image"));
				if (read(image) == null) {
					return reply("2018201", "照片无法识别，请重新拍照");
				}
				String name = "photos/" + person.getString("GRID") + ".jpg";
				photos.put(name, image);
				person.put("photo", name).put("sbdjzt", "2");
				return reply("2018200", "登记成功");
			case "FaceCheck":
				int score = likeness(decode(form.get("image")), file(person.optString("photo", "")));
				int pass = Integer.parseInt(centre(person).getString("facemaxfz"));
				if (score < pass) {
					return reply("2018301", "人脸比对未通过，相似度" + score);
				}
				String date = now();
				person.getJSONArray("records").put(new JSONObject().put("ModeMode", "1").put("VerifyMode", "2").put("RecDate", date));
				person.put("RZDate", date);
				return reply("2018300", "年检成功");
		}
		return null;
	}

	private JSONObject list(JSONArray items, String found, String none, String noneMsg) throws JSONException {
		return items.length() == 0 ? reply(none, noneMsg) : reply(found, "获取成功").put("data", items);
	}

	private JSONObject person(String id) throws JSONException {
		JSONArray people = data.getJSONArray("people");
		for (int i = 0; id != null && i < people.length(); i++) {
			JSONObject p = people.getJSONObject(i);
			if (id.equals(p.getString("GRID")) || id.equals(p.getString("IdentityID"))) {
				return p;
			}
		}
		return null;
	}

	private JSONObject centre(JSONObject person) throws JSONException {
		JSONArray centres = data.getJSONArray("centres");
		for (int i = 0; i < centres.length(); i++) {
			if (centres.getJSONObject(i).getString("STE_ID").equals(person.getString("STE_ID"))) {
				return centres.getJSONObject(i);
			}
		}
		return centres.getJSONObject(0);
	}

	private static byte[] decode(String base64) {
		try {
			return Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	private static BufferedImage read(byte[] bytes) {
		try {
			return bytes == null || bytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return null;
		}
	}

	/** 0-100: how alike the two photos' 16x16 grey images are. */
	static int likeness(byte[] a, byte[] b) {
		BufferedImage ia = read(a), ib = read(b);
		if (ia == null || ib == null) {
			return 0;
		}
		int[] ga = grey(ia), gb = grey(ib);
		long diff = 0;
		for (int i = 0; i < ga.length; i++) {
			diff += Math.abs(ga[i] - gb[i]);
		}
		return (int) Math.round(100 - diff * 100.0 / (255.0 * ga.length));
	}

	private static int[] grey(BufferedImage image) {
		int[] cells = new int[256];
		int w = image.getWidth(), h = image.getHeight();
		for (int cy = 0; cy < 16; cy++) {
			for (int cx = 0; cx < 16; cx++) {
				long sum = 0;
				int n = 0;
				for (int y = cy * h / 16; y < Math.max((cy + 1) * h / 16, cy * h / 16 + 1); y++) {
					for (int x = cx * w / 16; x < Math.max((cx + 1) * w / 16, cx * w / 16 + 1); x++) {
						int rgb = image.getRGB(Math.min(x, w - 1), Math.min(y, h - 1));
						sum += ((rgb >> 16 & 255) * 30 + (rgb >> 8 & 255) * 59 + (rgb & 255) * 11) / 100;
						n++;
					}
				}
				cells[cy * 16 + cx] = (int) (sum / n);
			}
		}
		return cells;
	}
}
