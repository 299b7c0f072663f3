/*
 * Stand-in for the shop's server, which can't be had here: a small HTTP server on this
 * machine's loopback that holds shops, goods, orders and files in memory, loaded from
 * stubs/server/seed.json, and computes every reply from that state.
 *
 *   POST /api            a JSON object of string params with "action"; replies {"code":0,...}
 *                        or {"code":1,"message":...}
 *   POST /api?action=..  a multipart upload; replies the stored file's name as plain text
 *   GET  /api?action=..  a query action such as the courier lookup
 *   GET  /pic/<kind>/... a stored file (goods, templet, logo, certificate pictures)
 *
 * Each area of the app registers its actions from its own class (AccountActions, ...).
 * Run: java -cp <test class path> com.sellerio.stub.ShopServer [port]
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

	/** A failed action: the app shows its message. */
	public static class Failure extends RuntimeException {
		public Failure(String message) {
			super(message);
		}
	}

	/** A JSON action: gets the params, returns the reply's fields (code 0 is added). */
	public interface Action {
		JSONObject handle(JSONObject params);
	}

	/** A query action (GET, or a multipart upload with the file's bytes): returns the body. */
	public interface QueryAction {
		String handle(Map<String, String> query, byte[] file);
	}

	public static final int DEFAULT_PORT = 8086;
	static final File DIR = new File("stubs/server");

	private static ShopServer running;

	private final HttpServer http;
	public final Map<String, Action> actions = new HashMap<>();
	final Map<String, QueryAction> queryActions = new HashMap<>();
	/** The tables of seed.json, changed by the actions. */
	JSONObject db;
	/** Stored files by path under /pic/, such as "logo/1/a.jpg". */
	final Map<String, byte[]> files = new HashMap<>();

	/** Starts the server once for this process, on the port of sellerio.server, and resets its data. */
	public static synchronized ShopServer start() throws IOException {
		if (running == null) {
			String server = System.getProperty("sellerio.server", "http://127.0.0.1:" + DEFAULT_PORT);
			running = new ShopServer(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
		}
		running.reset();
		return running;
	}

	public static void main(String[] args) throws IOException {
		new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).reset();
	}

	ShopServer(int port) throws IOException {
		AccountActions.register(this);
		SignupActions.register(this);
		MoneyActions.register(this);
		ShopInfoActions.register(this);
		MyShopActions.register(this);
		GoodsActions.register(this);
		OrderActions.register(this);
		TodayActions.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api", this::api);
		http.createContext("/pic/", this::pic);
		http.createContext("/update.xml", ex -> send(ex, 200, "text/xml; charset=utf-8", UpdateActions.updateXml(this, ex.getRequestHeaders().getFirst("Host"))));
		http.start();
	}

	/** Reloads the seed and drops the stored files. */
	public synchronized void reset() throws IOException {
		db = JSON.parseObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()),
				StandardCharsets.UTF_8));
		files.clear();
		File pics = new File(DIR, "pic");
		if (pics.isDirectory()) {
			addFiles(pics, "");
		}
	}

	private void addFiles(File dir, String prefix) throws IOException {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				addFiles(f, prefix + f.getName() + "/");
			} else {
				files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
	}

	public JSONArray table(String name) {
		JSONArray t = db.getJSONArray(name);
		if (t == null) {
			t = new JSONArray();
			db.put(name, t);
		}
		return t;
	}

	/** The first row of the table whose field equals the value, or null. */
	public JSONObject find(String table, String field, Object value) {
		for (Object o : table(table)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(value).equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	/** The shop of the params' shopid (or userid), which must exist. */
	public JSONObject shop(JSONObject params) {
		String id = params.getString("shopid") != null ? params.getString("shopid") : params.getString("userid");
		JSONObject shop = find("shops", "shopid", id);
		if (shop == null) {
			throw new Failure("店铺不存在");
		}
		return shop;
	}

	/** Stores an uploaded file under /pic/<kind>/<shopid>/ and returns its new name. */
	public String store(String kind, String shopid, byte[] file) {
		String name = System.nanoTime() + ".jpg";
		files.put(kind + "/" + shopid + "/" + name, file);
		return name;
	}

	/** Stores an uploaded picture of the shop and names it in the shop's field. */
	String storeShopPicture(String kind, String shopid, String field, byte[] file) {
		JSONObject shop = find("shops", "shopid", shopid);
		if (shop == null || file == null) {
			throw new Failure("上传失败");
		}
		String name = store(kind, shopid, file);
		shop.put(field, name);
		return name;
	}

	/** An order's creation time ("yyyy-MM-dd HH:mm:ss"): its seed row says how many minutes ago. */
	public static String orderTime(JSONObject order) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
				new Date(System.currentTimeMillis() - order.getLongValue("createdminutesago") * 60000));
	}

	/** Today's orders are those of the last 24 hours, whatever the hour the server runs at. */
	public static boolean isToday(JSONObject order) {
		return order.getLongValue("createdminutesago") < 24 * 60;
	}

	/** This month's orders are those of the calendar month the server runs in. */
	public static boolean isThisMonth(JSONObject order) {
		return orderTime(order).startsWith(new SimpleDateFormat("yyyy-MM").format(new Date()));
	}

	/** One page of the rows: size of them from the params' "start". */
	public static <T> List<T> page(List<T> rows, JSONObject params, int size) {
		int start = Math.min(rows.size(), Math.max(0, params.getIntValue("start")));
		return rows.subList(start, Math.min(rows.size(), start + size));
	}

	public static JSONObject ok() {
		return new JSONObject();
	}

	/** A reply whose message the app shows. */
	public static JSONObject message(String text) {
		JSONObject out = ok();
		out.put("message", text);
		return out;
	}

	private void api(HttpExchange ex) throws IOException {
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String reply;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			try {
				String action = query.containsKey("action") ? query.get("action") : query.get("Action");
				if (action != null) {
					QueryAction qa = queryActions.get(action);
					if (qa == null) {
						throw new Failure("unknown action " + action);
					}
					reply = qa.handle(query, multipartFile(ex.getRequestHeaders().getFirst("Content-Type"), body));
					if (!reply.startsWith("{")) {
						type = "text/plain; charset=utf-8";
					}
				} else {
					JSONObject params = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
					Action a = actions.get(params.getString("action"));
					if (a == null) {
						throw new Failure("unknown action " + params.getString("action"));
					}
					JSONObject out = a.handle(params);
					out.put("code", 0);
					reply = out.toJSONString();
				}
			} catch (Failure f) {
				JSONObject out = new JSONObject();
				out.put("code", 1);
				out.put("message", f.getMessage());
				reply = out.toJSONString();
			}
		}
		send(ex, 200, type, reply.getBytes(StandardCharsets.UTF_8));
	}

	private void pic(HttpExchange ex) throws IOException {
		byte[] file;
		synchronized (this) {
			file = files.get(ex.getRequestURI().getPath().substring("/pic/".length()));
		}
		if (file == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "image/jpeg", file);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	/** The bytes of the first file part of a multipart body, or null. */
	static byte[] multipartFile(String contentType, byte[] body) {
		if (contentType == null || !contentType.startsWith("multipart/")) {
			return null;
		}
		byte[] boundary = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9))
				.getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("filename=");
		if (part < 0) {
			return null;
		}
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
		byte[] file = new byte[end - start];
		System.arraycopy(body, start, file, 0, file.length);
		return file;
	}
}
