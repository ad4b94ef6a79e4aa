/*
 * Wraps the HTTP GET calls to an app store's login and download-info endpoints and to an account
 * API server, and turns each XML reply into a boolean or a SmsAppsDownloadInfo through
 * SSOXmlParser. The newsletter, login and download-info calls share one lazily built client with
 * its own cookie store, so the session cookie that a login reply sets can be sent again on the
 * download-info request. verifyAccessToken instead uses a one-off client and shuts it down
 * afterwards. Every call logs caught I/O, state and XML parse exceptions and then returns false or
 * null, so callers only see success or failure. smsAppsLogin should run before smsAppsDownloadInfo
 * so the cookie store already holds the session.
 */
package br.org.elmetec.b2xmobile.samsungapps.webservice;

import android.content.Context;

import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.samsungapps.util.Base64;
import br.org.elmetec.b2xmobile.samsungapps.webservice.models.SmsAppsDownloadInfo;
import br.org.elmetec.b2xmobile.util.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceHelper {
	private static final String SMS_APPS_LOGIN_ENDPOINT = "https://vas.samsungapps.com/myApps/member/login.as";
	private static final String SMS_APPS_DOWNLOAD_INFO_ENDPOINT = "https://vas.samsungapps.com/myApps/information/downloadInfo.as";
	/**
	 * Static, so the client and its cookies last for the whole process; it stays null until
	 * getSmsAppsHttpClient first runs.
	 */
	private static DefaultHttpClient samsungAppsHttpClient = null;

	/**
	 * Synchronized, so two threads calling at once for the first time still create just one
	 * client.
	 */
	public synchronized static HttpClient getSmsAppsHttpClient(Context context) {
		if(samsungAppsHttpClient == null) {
			samsungAppsHttpClient = RequestManager.getDefaultHttpClient();
			// The login reply's session cookie is stored here, and getSmsAppsCookieHeaderValue
			// reads it back from here.
			samsungAppsHttpClient.setCookieStore(new BasicCookieStore());
		}
		return samsungAppsHttpClient;
	}

	/**
	 * Precondition: getSmsAppsHttpClient must already have run, because this reads the static
	 * client directly. It returns "JSESSIONID=<value>", or "" when no such cookie exists; if
	 * several match, the last one in store order wins.
	 */
	public synchronized static String getSmsAppsCookieHeaderValue() {
		String output = "";
		List<Cookie> cookies = samsungAppsHttpClient.getCookieStore().getCookies();
		for(Cookie cookie : cookies) {
			if(cookie.getName().equals("JSESSIONID")) {
				output = "JSESSIONID="+cookie.getValue();
			}
		}
		return output;
	}

	/**
	 * Sends the token as a query parameter. It authenticates with Basic credentials built from
	 * "licenseID:licensePassword" and the appId header, and returns whatever the parser decides,
	 * or false on any caught failure.
	 */
	public static boolean verifyAccessToken(String licensePassword, String licenseID, String accessToken, String apiServerUrl, String licenseUserId) {
		boolean output = false;
		Logger.log("verifyAccessToken::-");
		String requestUrl = "https://"+apiServerUrl+"/v2/license/security/authorizeToken?authToken="+accessToken;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(requestUrl);
		httpGet.addHeader("x-osp-appId", licenseID);
		String uriLicense = licenseID+":"+licensePassword;
		String authorizationHeaderValue = "Basic "+Base64.encodeToString(uriLicense.getBytes(Charset.defaultCharset()), false);
		// trim strips any whitespace the encoder leaves at either end, so the header value stays
		// on one line.
		httpGet.addHeader("Authorization", authorizationHeaderValue.trim());
		httpGet.addHeader("User-Agent", "Jakarta Commons-HttpClient/3.1");
		httpGet.addHeader("Host", apiServerUrl);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			output = SSOXmlParser.isAccessTokenValid(response.getEntity().getContent());
		} catch (IOException e) {
			Logger.error(e);
		} catch (IllegalStateException e) {
			Logger.error(e);
		} catch (XmlPullParserException e) {
			Logger.error(e);
		}
		// Runs after the catch blocks, so the one-off client's connections are released even when
		// a caught exception was logged.
		httpClient.getConnectionManager().shutdown();
		Logger.log("verifyAccessToken::valid ?"+output);
		return output;
	}

	public static boolean smsIsReceiveNewsletterEnabled(Context context, String licenseID, String accessToken, String apiServerUrl, String licenseUserId) {
		boolean output = false;
		// The user id goes into both the path and the x-osp-userId header. The shared client is
		// used, so cookies it holds go with this request.
		String requestUrl = "https://"+apiServerUrl+"/v2/profile/user/user/"+licenseUserId;
		HttpGet httpGet = new HttpGet(requestUrl);
		httpGet.addHeader("Authorization","Bearer "+accessToken);
		httpGet.addHeader("x-osp-appId",licenseID);
		httpGet.addHeader("x-osp-userId", licenseUserId);
		httpGet.addHeader("Host", apiServerUrl);
		try {
			HttpClient httpClient = getSmsAppsHttpClient(context);
			HttpResponse response = httpClient.execute(httpGet);
			output = SSOXmlParser.isReceiveNewsletterEnabled(response.getEntity().getContent());
		} catch (IOException e) {
			Logger.error(e);
		} catch (IllegalStateException e) {
			Logger.error(e);
		} catch (XmlPullParserException e) {
			Logger.error(e);
		}
		Logger.log("smsCheckReceiveNewsLetter::result ?"+output);
		return output;
	}

	public static boolean smsAppsLogin(Context context, String accessToken, String apiServerUrl, String mcc, String mnc, String csc, String deviceModel, String userId) {
		boolean output = false;
		// The values are joined in without encoding, so they must already be safe to place in a
		// URL.
		String requestUrl = SMS_APPS_LOGIN_ENDPOINT+"?token="+accessToken+"&api_server_url="+apiServerUrl+"&mcc="+mcc+"&mnc="+mnc+"&csc="+csc+"&device_model="+deviceModel+"&user_id="+userId;
		HttpClient httpClient = getSmsAppsHttpClient(context);
		HttpGet httpGet = new HttpGet(requestUrl);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			if(SSOXmlParser.isLoggedIn(response.getEntity().getContent())) {
				output = true;
			}
		} catch (IOException e) {
			Logger.error(e);
		} catch (IllegalStateException e) {
			Logger.error(e);
		} catch (XmlPullParserException e) {
			Logger.error(e);
		}
		return output;
	}

	public static SmsAppsDownloadInfo smsAppsDownloadInfo(
			Context context, String deviceUniqueId, String appId,
			String userId, String mcc, String mnc, String csc,
			String deviceModel, String accessToken) {
		String requestUrl = SMS_APPS_DOWNLOAD_INFO_ENDPOINT+"?device_unique_id="+deviceUniqueId+"&access_token="+accessToken+"&app_id="+appId+"&user_id="+userId+"&mcc="+mcc+"&mnc="+mnc+"&csc="+csc+"&device_model="+deviceModel;
		HttpClient httpClient = getSmsAppsHttpClient(context);
		HttpGet httpGet = new HttpGet(requestUrl);
		// Sends back the session cookie saved by an earlier login; with no login it sends an empty
		// Cookie header.
		httpGet.setHeader("Cookie", getSmsAppsCookieHeaderValue());
		try {
			HttpResponse response = httpClient.execute(httpGet);
			SmsAppsDownloadInfo output = SSOXmlParser.parseDownloadInfo(response.getEntity().getContent());
			// A reply counts as success only when both result and errorCode are "0"; any other
			// reply falls through to the null return below.
			if(output != null && output.getResult().equals("0") && output.getErrorCode().equals("0")) {
				return output;
			}
		} catch (IOException e) {
			Logger.error(e);
		} catch (IllegalStateException e) {
			Logger.error(e);
		} catch (XmlPullParserException e) {
			Logger.error(e);
		}
		return null;
	}
}
