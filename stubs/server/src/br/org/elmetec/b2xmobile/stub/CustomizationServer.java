// Stand-in for the app's own customization server (not the real one): serves the paths RequestManager builds from ServerUrl on loopback, answering from a data file.
package br.org.elmetec.b2xmobile.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves, under the data file's basePath: device, applications, deviceGCMId (GET), status and
 * crm (POST), and received (GET, what was posted so far). Files are served under /files/ from the
 * "files" directory beside the data file. "${base}" in any served string becomes
 * http://127.0.0.1:PORT/.
 */
public class CustomizationServer implements Closeable {
	/**
	 * The placeholder is written in the data file and replaced by base when answering, so the data
	 * needs no port. writeApks also looks for it at the start of device urls.
	 */
	private static final String BASE_PLACEHOLDER = "${base}";
	/**
	 * The slashes at both ends are kept for matching request paths. substring(1) gives files/ for
	 * joining to base, which already ends in a slash.
	 */
	private static final String FILES_PATH = "/files/";
	// Same parameters as util/RSAUtils in the app.
	private static final String IV = "e675f725e675f725";
	private static final String SALT = "YOUR_SALT_HERE";
	/**
	 * decrypt derives the AES key by PBKDF2 from the data's key with these values. If any of them
	 * differs from the app's, decrypt yields null or a wrong password, and password categories
	 * stay locked.
	 */
	private static final int ITERATIONS = 65536;
	private static final int KEY_LENGTH = 128;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject data;
	/**
	 * The raw text is kept so serveFile can tell whether a PNG name appears anywhere in the data.
	 */
	private final String dataText;
	private final File filesDir;
	private final String basePath;
	/**
	 * The server is null before start and after stop, and getPort fails while it is null. base is
	 * set only by start, so getServerUrl and getBase need start first.
	 */
	private HttpServer server;
	private String base;

	/**
	 * These collections are written from the HTTP server's thread and read by callers. Each getter
	 * copies one under its own lock, so a caller never iterates while a request adds.
	 */
	private final List<JsonObject> statusBodies = Collections.synchronizedList(new ArrayList<JsonObject>());
	private final List<JsonObject> crmBodies = Collections.synchronizedList(new ArrayList<JsonObject>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Insertion order is kept; a later id from the same device replaces the value without moving
	 * it.
	 */
	private final Map<String, String> gcmIds = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public CustomizationServer(String dataFile) throws IOException {
		File file = new File(dataFile).getAbsoluteFile();
		dataText = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		data = JsonParser.parseString(dataText).getAsJsonObject();
		filesDir = new File(file.getParentFile(), "files");
		// basePath must start and end with a slash: getServerUrl drops its first character, and
		// handle appends names such as received to it.
		basePath = data.has("basePath") ? data.get("basePath").getAsString() : "/service/";
	}

	/** Creates a server for the data file and starts it; port 0 takes any free port. */
	public static CustomizationServer start(int port, String dataFile) throws IOException {
		CustomizationServer s = new CustomizationServer(dataFile);
		s.start(port);
		return s;
	}

	/** Starts listening on 127.0.0.1 and returns the bound port. */
	public int start(int port) throws IOException {
		// A backlog of 0 lets the system choose. Binding only loopback keeps the server off other
		// interfaces.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		// The port is read back from the bound socket, so with port 0 base holds the port actually
		// chosen.
		base = "http://127.0.0.1:" + getPort() + "/";
		return getPort();
	}

	public void stop() {
		if (server != null) {
			// A delay of 0 closes at once without waiting for exchanges in progress. Setting the
			// field to null lets stop run twice.
			server.stop(0);
			server = null;
		}
	}

	@Override
	public void close() {
		stop();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value to put in ServerUrl, e.g. http://127.0.0.1:PORT/service/. */
	public String getServerUrl() {
		return base + basePath.substring(1);
	}

	public File getFilesDir() {
		return filesDir;
	}

	/** The data file's content. */
	public JsonObject getData() {
		return data;
	}

	/** http://127.0.0.1:PORT/, what "${base}" stands for. */
	public String getBase() {
		return base;
	}

	public List<JsonObject> getReceivedStatus() {
		synchronized (statusBodies) {
			return new ArrayList<JsonObject>(statusBodies);
		}
	}

	public List<JsonObject> getReceivedCrm() {
		synchronized (crmBodies) {
			return new ArrayList<JsonObject>(crmBodies);
		}
	}

	/** deviceId to the last GCM id it sent. */
	public Map<String, String> getGcmIds() {
		synchronized (gcmIds) {
			return new LinkedHashMap<String, String>(gcmIds);
		}
	}

	/** Every request as "METHOD path?query", in order. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/**
	 * Writes a minimal APK as files/ID.apk: a zip holding a placeholder AndroidManifest.xml, in text,
	 * that names the package and version the data gives the application (versionCode is the
	 * version's first number) and its launcher activity, PACKAGE.Main.
	 */
	public File writeApk(String id) throws IOException {
		// The manifest entry is what ApplicationPolicy.installApplication checks for. So even an
		// id unknown to the data, whose manifest is only the comment line, installs.
		filesDir.mkdirs();
		File apk = new File(filesDir, id + ".apk");
		String manifest = "<!-- placeholder manifest for stub app " + id + " -->\n";
		JsonObject app = findApplication(id);
		if (app != null) {
			String version = str(app, "version");
			// versionCode is the text before the first dot: version 2.5.1 gives 2, and a missing
			// version gives an empty versionCode.
			manifest += "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
					+ str(app, "packageName") + "\" android:versionCode=\"" + version.split("\\.")[0]
					+ "\" android:versionName=\"" + version + "\">\n<application><activity android:name=\""
					+ str(app, "packageName") + ".Main\"><intent-filter>"
					+ "<action android:name=\"android.intent.action.MAIN\" />"
					+ "<category android:name=\"android.intent.category.LAUNCHER\" />"
					+ "</intent-filter></activity></application>\n</manifest>\n";
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(manifest.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return apk;
	}

	private JsonObject findApplication(String id) {
		for (JsonElement category : data.getAsJsonArray("categories")) {
			for (JsonElement app : category.getAsJsonObject().getAsJsonArray("applications")) {
				// Ids are compared as text, so a numeric id 201 in the JSON matches "201". The
				// first match over all categories wins.
				if (app.getAsJsonObject().get("id").getAsString().equals(id)) {
					return app.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/**
	 * Writes files/ID.apk for every application in the data, and the APK each device's update url
	 * names under files/, that has no such file yet.
	 */
	public void writeApks() throws IOException {
		List<String> ids = new ArrayList<String>();
		for (JsonElement category : data.getAsJsonArray("categories")) {
			for (JsonElement app : category.getAsJsonObject().getAsJsonArray("applications")) {
				ids.add(app.getAsJsonObject().get("id").getAsString());
			}
		}
		// files is ${base}files/. A url ${base}files/900.apk yields id 900, while urls written
		// with a literal host are skipped.
		String files = BASE_PLACEHOLDER + FILES_PATH.substring(1);
		for (JsonElement device : data.getAsJsonArray("devices")) {
			String url = str(device.getAsJsonObject().getAsJsonObject("deviceType"), "url");
			if (url.startsWith(files) && url.endsWith(".apk")) {
				ids.add(url.substring(files.length(), url.length() - ".apk".length()));
			}
		}
		// An id listed twice, or already written earlier, is skipped by the existence check, so
		// files placed by hand are never replaced.
		for (String id : ids) {
			if (!new File(filesDir, id + ".apk").exists()) {
				writeApk(id);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			// Requests are logged before routing, so rejected and failing requests appear in
			// getRequests too.
			requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
			// Files and the received report are answered before the credential check. Any other
			// path outside basePath gets 404, and the rest need the data's user and password.
			if (path.startsWith(FILES_PATH)) {
				serveFile(ex, path.substring(FILES_PATH.length()));
			} else if (path.equals(basePath + "received")) {
				JsonObject received = new JsonObject();
				received.add("status", gson.toJsonTree(getReceivedStatus()));
				received.add("crm", gson.toJsonTree(getReceivedCrm()));
				received.add("gcm", gson.toJsonTree(getGcmIds()));
				send(ex, 200, "application/json", gson.toJson(received).getBytes(StandardCharsets.UTF_8));
			} else if (!path.startsWith(basePath)) {
				sendResult(ex, 404, null);
			} else if (!checkAuth(ex, data.get("user").getAsString(), data.get("password").getAsString())) {
				sendResult(ex, 401, null);
			} else {
				serveService(ex, path.substring(basePath.length()), parseQuery(query));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendResult(ex, 500, null);
		} finally {
			ex.close();
		}
	}

	private void serveService(HttpExchange ex, String name, Map<String, String> params) throws IOException {
		boolean post = ex.getRequestMethod().equals("POST");
		// The device is looked up on every service call, even for status and crm, which do not use
		// it.
		JsonObject device = findDevice(params.get("deviceId"), params.get("model"));
		if (name.equals("device") && !post) {
			sendResult(ex, 200, deviceType(device));
		} else if (name.equals("applications") && !post) {
			sendResult(ex, 200, applications(device, decrypt(params.get("password"))));
		} else if (name.equals("deviceGCMId") && !post) {
			// The id is stored even when no device matches. A missing parameter is stored as the
			// text null, because String.valueOf is used.
			gcmIds.put(String.valueOf(params.get("deviceId")), String.valueOf(params.get("deviceGCMId")));
			sendResult(ex, 200, deviceType(device));
		} else if ((name.equals("status") || name.equals("crm")) && post) {
			JsonObject body;
			try (InputStream in = ex.getRequestBody()) {
				// A body that is not valid JSON, or not an object, throws a runtime exception here
				// and gets a 400 instead of a 500.
				body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException e) {
				sendResult(ex, 400, null);
				return;
			}
			(name.equals("status") ? statusBodies : crmBodies).add(body);
			sendResult(ex, 200, gson.toJsonTree("OK"));
		} else {
			sendResult(ex, 404, null);
		}
	}

	/** The device whose deviceId is the given one (or one of its ";" parts), else whose model matches. */
	private JsonObject findDevice(String deviceId, String model) {
		JsonArray devices = data.getAsJsonArray("devices");
		if (deviceId != null) {
			List<String> ids = new ArrayList<String>();
			ids.add(deviceId);
			// For deviceId A;B the candidates are A;B, A and B, so a device stored under either
			// part or under the whole string matches.
			Collections.addAll(ids, deviceId.split(";"));
			for (JsonElement d : devices) {
				JsonElement id = d.getAsJsonObject().get("deviceId");
				if (id != null && ids.contains(id.getAsString())) {
					return d.getAsJsonObject();
				}
			}
		}
		// Model is tried only when no device matched by id, and in each pass the first device in
		// data order wins.
		if (model != null) {
			for (JsonElement d : devices) {
				JsonElement m = d.getAsJsonObject().get("model");
				if (m != null && m.getAsString().equals(model)) {
					return d.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonElement deviceType(JsonObject device) {
		if (device != null) {
			return device.get("deviceType");
		}
		// Not registered: deviceStatus 0 and neither flag set, unless the data says otherwise.
		return data.has("unknownDevice") ? data.get("unknownDevice") : JsonParser.parseString("{\"deviceStatus\":0}");
	}

	/** The device's categories in its order; a password category has its apps only for the right password. */
	private JsonArray applications(JsonObject device, String password) {
		JsonArray result = new JsonArray();
		if (device == null) {
			return result;
		}
		// Output follows the device's order of names, not the data's. A name that matches no data
		// category adds nothing.
		for (JsonElement name : device.getAsJsonArray("categories")) {
			for (JsonElement c : data.getAsJsonArray("categories")) {
				JsonObject category = c.getAsJsonObject();
				if (!category.get("category").getAsString().equals(name.getAsString())) {
					continue;
				}
				JsonObject out = new JsonObject();
				out.add("category", category.get("category"));
				out.addProperty("timestamp", category.has("timestamp") ? category.get("timestamp").getAsLong() : 0L);
				// A category with no password is always open. A category with one is locked by any
				// mismatch, including a null password, which is what a failed decrypt gives.
				boolean locked = category.has("password") && !category.get("password").getAsString().equals(password);
				out.add("applications", locked ? new JsonArray() : category.get("applications"));
				result.add(out);
			}
		}
		return result;
	}

	/** Undoes RSAUtils.encrypt with the key string from the data file; null when it can't. */
	private String decrypt(String encrypted) {
		if (encrypted == null || encrypted.isEmpty()) {
			return null;
		}
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec(data.get("key").getAsString().toCharArray(),
					SALT.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_LENGTH);
			SecretKeySpec key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
			// A '+' sent unencoded arrives as a space; Base64 has no spaces.
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(encrypted.replace(' ', '+')));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		// Only plain names directly inside filesDir are served; anything with a slash or .. is
		// refused before any lookup.
		if (name.contains("/") || name.contains("..") || name.isEmpty()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// An application's own file needs that application's login and pwd.
		for (JsonElement c : data.getAsJsonArray("categories")) {
			for (JsonElement a : c.getAsJsonObject().getAsJsonArray("applications")) {
				JsonObject app = a.getAsJsonObject();
				// An app without url gets an empty string and never matches. An app without login
				// or pwd needs Basic credentials of just a colon.
				String url = app.has("url") ? app.get("url").getAsString().replace(BASE_PLACEHOLDER, base) : "";
				// Every application whose url names this file must accept the credentials, not
				// just the first one.
				if (url.equals(base + FILES_PATH.substring(1) + name)
						&& !checkAuth(ex, str(app, "login"), str(app, "pwd"))) {
					send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		}
		File file = new File(filesDir, name);
		// A real file wins. Otherwise a PNG whose files/ path appears anywhere in the data text,
		// such as files/logo.png, is drawn on the fly.
		if (file.isFile()) {
			String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
					: name.endsWith(".png") ? "image/png" : "application/octet-stream";
			send(ex, 200, type, Files.readAllBytes(file.toPath()));
		} else if (name.endsWith(".png") && dataText.contains(FILES_PATH.substring(1) + name)) {
			send(ex, 200, "image/png", solidPng(name));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A small PNG of one colour taken from the name, so each image looks different. */
	private static byte[] solidPng(String name) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		// The hue is the low 8 bits of the name's hash divided by 255, so it lies between 0 and 1,
		// and the same name always gives the same colour.
		Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String str(JsonObject o, String field) {
		// A missing field and a JSON null both read as the empty string.
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	private static boolean checkAuth(HttpExchange ex, String user, String password) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		try {
			// Skips the six characters of "Basic " and trims the rest. The decoded pair must equal
			// user:password exactly, and Base64 that fails to decode counts as a failed check.
			String pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			return pair.equals(user + ":" + password);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				// URLDecoder turns + into a space. A pair without = maps its key to null, and a
				// repeated key keeps its last value: a=1&b&a=2 gives a=2 and b=null.
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				params.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** Answers {"meta":{"code":code},"result":result} with ${base} replaced. */
	private void sendResult(HttpExchange ex, int code, JsonElement result) throws IOException {
		JsonObject meta = new JsonObject();
		meta.addProperty("code", code);
		JsonObject body = new JsonObject();
		body.add("meta", meta);
		if (result != null) {
			body.add("result", result);
		}
		// Only 401 answers carry the Basic challenge header.
		if (code == 401) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"customization\"");
		}
		// The placeholder is replaced across the whole serialized body, wherever it appears.
		String json = gson.toJson(body).replace(BASE_PLACEHOLDER, base);
		send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// In HttpExchange a length of -1 means no body, while 0 would mean chunked, so an empty
		// array sends headers only.
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Usage: CustomizationServer DATA_FILE [PORT] [--make-apks]. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: CustomizationServer DATA_FILE [PORT] [--make-apks]");
			System.exit(2);
		}
		CustomizationServer s = new CustomizationServer(args[0]);
		// --make-apks counts only as the third argument, so a port must be given with it; 0 takes
		// any free port.
		if (args.length > 2 && args[2].equals("--make-apks")) {
			s.writeApks();
		}
		int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("port " + port);
		System.out.println("ServerUrl=" + s.getServerUrl());
	}
}
