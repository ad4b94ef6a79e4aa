// Stand-in for the account API servers and the app store (not the real ones): one https server on 127.0.0.1 for the host names of stubs/server/hosts, answering the calls WebServiceHelper makes from the data file.
package br.org.elmetec.b2xmobile.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

/**
 * Serves, on every host name it is reached by:
 * <ul>
 * <li>the API servers: /v2/license/security/authorizeToken (is a token valid, for its client) and
 * /v2/profile/user/user/USER_ID (the user's profile with the newsletter flag). A token is valid
 * only on the API server it was issued for, the one its account names.</li>
 * <li>the store: /myApps/member/login.as (a valid token opens a session, sent as the JSESSIONID
 * cookie) and /myApps/information/downloadInfo.as (download URL on the customization server,
 * version, size and permissions of a free app of the store's catalog, for a session's user).</li>
 * </ul>
 * From the data file: "clients" (id and secret of the apps allowed to sign in), "apiServers" (host
 * name to the first letters of its tokens), "accounts" (userId, email, apiServer,
 * receiveNewsletter) and "store" (appId, versionName, price, permissions). The account app's
 * stand-in gets its tokens from {@link #issueToken}. The certificate is the JVM's key store
 * (javax.net.ssl.keyStore).
 */
public class StoreServer implements Closeable {
	/** Answer code of authorizeToken for a valid token, and for any other. */
	private static final String AUTHORIZED = "LIC_2101";
	private static final String NOT_AUTHORIZED = "LIC_4101";
	/** Store error codes: no session for this token, token refused, app unknown, app not free. */
	private static final String ERROR_NO_SESSION = "100";
	private static final String ERROR_TOKEN = "101";
	private static final String ERROR_NOT_FOUND = "200";
	private static final String ERROR_NOT_FREE = "201";

	private final CustomizationServer customization;
	private final JsonObject data;
	private final SecureRandom random = new SecureRandom();
	private HttpsServer server;
	private volatile boolean storeUp = true;

	/** Issued token to its account, client and API server. */
	private final Map<String, String[]> tokens = Collections.synchronizedMap(new HashMap<String, String[]>());
	/** Store session id to its token. */
	private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Answers from the customization server's data; its download URLs point at that server. */
	public StoreServer(CustomizationServer customization) {
		this.customization = customization;
		this.data = customization.getData();
	}

	/**
	 * Starts listening on 127.0.0.1; a port another run on this machine holds is waited for, a
	 * minute at most.
	 */
	public void start(int port) throws IOException {
		long end = System.currentTimeMillis() + 60000;
		while (server == null) {
			try {
				server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		try {
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public CustomizationServer getCustomization() {
		return customization;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Takes the store down (its calls answer 503) or back up; the API servers stay up. */
	public void setStoreUp(boolean up) {
		storeUp = up;
	}

	@Override
	public void close() {
		stop();
	}

	public boolean isRunning() {
		return server != null;
	}

	/** Every request as "METHOD host path?query", in order. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** The client app of this id allowed to sign in ("id" and "secret"), or null. */
	public JsonObject client(String clientId) {
		return find("clients", "id", clientId);
	}

	/** The account of this e-mail, or null. */
	public JsonObject account(String email) {
		return find("accounts", "email", email);
	}

	/**
	 * A new token of the account for the client, valid on the account's API server; its first
	 * letter is one the data gives that server.
	 */
	public String issueToken(JsonObject account, String clientId) {
		String host = account.get("apiServer").getAsString();
		String letters = data.getAsJsonObject("apiServers").get(host).getAsString();
		StringBuilder token = new StringBuilder().append(letters.charAt(random.nextInt(letters.length())));
		for (int i = 0; i < 31; i++) {
			token.append(Character.forDigit(random.nextInt(36), 36));
		}
		tokens.put(token.toString(), new String[] { account.get("email").getAsString(), clientId, host });
		return token.toString();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			requests.add(ex.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query));
			Map<String, String> params = CustomizationServer.parseQuery(query);
			if (path.equals("/v2/license/security/authorizeToken")) {
				authorizeToken(ex, host, params.get("authToken"));
			} else if (path.startsWith("/v2/profile/user/user/")) {
				profile(ex, host, path.substring("/v2/profile/user/user/".length()));
			} else if (path.startsWith("/myApps/") && !storeUp) {
				send(ex, 503, "<error><message>store unavailable</message></error>");
			} else if (path.equals("/myApps/member/login.as")) {
				login(ex, params);
			} else if (path.equals("/myApps/information/downloadInfo.as")) {
				downloadInfo(ex, params);
			} else {
				send(ex, 404, "<error><message>not found</message></error>");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "<error><message>" + xml(String.valueOf(e)) + "</message></error>");
		} finally {
			ex.close();
		}
	}

	/** Valid: a token issued on this host, asked for by its client with that client's secret. */
	private void authorizeToken(HttpExchange ex, String host, String token) throws IOException {
		String[] issued = token == null ? null : tokens.get(token);
		String appId = ex.getRequestHeaders().getFirst("x-osp-appId");
		String[] credentials = basicCredentials(ex);
		JsonObject client = client(appId);
		boolean valid = issued != null && issued[2].equals(host) && issued[1].equals(appId) && credentials != null
				&& credentials[0].equals(appId) && client.get("secret").getAsString().equals(credentials[1]);
		String userId = valid ? account(issued[0]).get("userId").getAsString() : "";
		send(ex, 200, "<AuthorizeTokenResultVO><authorizeCode>" + (valid ? AUTHORIZED : NOT_AUTHORIZED)
				+ "</authorizeCode><authorizeDesc>" + (valid ? "authorized" : "token not valid")
				+ "</authorizeDesc><authenticateUserID>" + xml(userId) + "</authenticateUserID></AuthorizeTokenResultVO>");
	}

	/** The profile of the token's own user, on the token's API server. */
	private void profile(HttpExchange ex, String host, String userId) throws IOException {
		String authorization = ex.getRequestHeaders().getFirst("Authorization");
		String[] issued = authorization == null || !authorization.startsWith("Bearer ") ? null
				: tokens.get(authorization.substring(7).trim());
		JsonObject account = issued == null || !issued[2].equals(host) ? null : account(issued[0]);
		if (account == null || !account.get("userId").getAsString().equals(userId)
				|| !userId.equals(ex.getRequestHeaders().getFirst("x-osp-userId"))) {
			send(ex, 401, "<error><code>AUT_1302</code><message>token not valid for this user</message></error>");
			return;
		}
		send(ex, 200, "<UserVO><userID>" + xml(userId) + "</userID><userBaseVO><emailID>"
				+ xml(account.get("email").getAsString()) + "</emailID><receiveNewsletterYNFlag>"
				+ (account.get("receiveNewsletter").getAsBoolean() ? "Y" : "N")
				+ "</receiveNewsletterYNFlag></userBaseVO></UserVO>");
	}

	/** A token valid on the API server named, for the user named, opens a session. */
	private void login(HttpExchange ex, Map<String, String> params) throws IOException {
		String[] issued = params.get("token") == null ? null : tokens.get(params.get("token"));
		JsonObject account = issued == null || !issued[2].equals(params.get("api_server_url")) ? null : account(issued[0]);
		if (account == null || !account.get("userId").getAsString().equals(params.get("user_id"))) {
			send(ex, 200, result(ERROR_TOKEN, ""));
			return;
		}
		String session = Long.toHexString(random.nextLong());
		sessions.put(session, params.get("token"));
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		send(ex, 200, result("0", ""));
	}

	/** Download info of a free app of the catalog, for the session of this token's user. */
	private void downloadInfo(HttpExchange ex, Map<String, String> params) throws IOException {
		String session = cookie(ex, "JSESSIONID");
		String token = session == null ? null : sessions.get(session);
		String[] issued = token == null ? null : tokens.get(token);
		if (issued == null || !token.equals(params.get("access_token"))
				|| !account(issued[0]).get("userId").getAsString().equals(params.get("user_id"))) {
			send(ex, 200, result(ERROR_NO_SESSION, ""));
			return;
		}
		String appId = params.get("app_id");
		JsonObject app = find("store", "appId", appId);
		if (app == null) {
			send(ex, 200, result(ERROR_NOT_FOUND, ""));
		} else if (app.get("price").getAsDouble() > 0) {
			send(ex, 200, result(ERROR_NOT_FREE, ""));
		} else {
			File apk = writeApk(appId, app.get("versionName").getAsString());
			StringBuilder info = new StringBuilder("<appId>").append(xml(appId)).append("</appId>")
					.append("<downloadURI>").append(xml(customization.getBase() + "files/" + apk.getName())).append("</downloadURI>")
					.append("<versionName>").append(xml(app.get("versionName").getAsString())).append("</versionName>")
					.append("<contentSize>").append(apk.length()).append("</contentSize><permissions>");
			for (JsonElement permission : app.getAsJsonArray("permissions")) {
				info.append("<permission>").append(xml(permission.getAsString())).append("</permission>");
			}
			send(ex, 200, result("0", info.append("</permissions>").toString()));
		}
	}

	/**
	 * The store's APK of the app, files/APP_ID.apk beside the customization server's: a zip whose
	 * text AndroidManifest.xml names the app id as package, and the version (versionCode: its first
	 * number).
	 */
	private File writeApk(String appId, String versionName) throws IOException {
		File apk = new File(customization.getFilesDir(), appId + ".apk");
		apk.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + appId
					+ "\" android:versionCode=\"" + versionName.split("\\.")[0] + "\" android:versionName=\""
					+ versionName + "\" />\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return apk;
	}

	/** A store answer: result "0" with error code "0" on success, else result "1" and the code. */
	private static String result(String errorCode, String body) {
		return "<response><result>" + ("0".equals(errorCode) ? "0" : "1") + "</result><errorCode>" + errorCode
				+ "</errorCode>" + body + "</response>";
	}

	private JsonObject find(String list, String field, String value) {
		if (value != null && data.has(list)) {
			for (JsonElement e : data.getAsJsonArray(list)) {
				if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static String[] basicCredentials(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		try {
			String pair = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String pair : header.split(";")) {
					String[] parts = pair.trim().split("=", 2);
					if (parts.length == 2 && parts[0].equals(name)) {
						return parts[1];
					}
				}
			}
		}
		return null;
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int code, String xml) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
