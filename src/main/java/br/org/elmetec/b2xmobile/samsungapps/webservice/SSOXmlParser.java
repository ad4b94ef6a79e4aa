package br.org.elmetec.b2xmobile.samsungapps.webservice;

import android.util.Xml;

import br.org.elmetec.b2xmobile.samsungapps.webservice.models.AuthorizeTokenResultVO;
import br.org.elmetec.b2xmobile.samsungapps.webservice.models.SmsAppsDownloadInfo;
import br.org.elmetec.b2xmobile.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the XML answers of the account and store web services. Every method reads the whole
 * stream, closes it, and looks its values up by element name, wherever the element sits.
 */
public final class SSOXmlParser {

	// Token authorization answer
	public static final String TAG_AUTHORIZE_CODE = "authorizeCode";
	public static final String TAG_AUTHORIZE_DESC = "authorizeDesc";
	public static final String TAG_AUTHENTICATE_USER_ID = "authenticateUserID";

	// User profile answer: "Y" means the user accepts the newsletter
	public static final String TAG_RECEIVE_NEWSLETTER = "receiveNewsletterYNFlag";

	// Store answers (login and download info): result and error code "0" mean success
	public static final String TAG_RESULT = "result";
	public static final String TAG_ERROR_CODE = "errorCode";
	public static final String TAG_DOWNLOAD_URI = "downloadURI";
	public static final String TAG_VERSION_NAME = "versionName";
	public static final String TAG_CONTENT_SIZE = "contentSize";
	public static final String TAG_PERMISSION = "permission";

	/**
	 * Joins several permission elements into SmsAppsDownloadInfo's permissions string.
	 */
	public static final String PERMISSION_SEPARATOR = "||";

	private static final String SUCCESS = "0";

	private SSOXmlParser() {
	}

	/**
	 * True if the answer of authorizeToken carries the success authorize code.
	 */
	public static boolean isAccessTokenValid(InputStream in) throws XmlPullParserException, IOException {
		Map<String, List<String>> values = readLeafElements(in);
		AuthorizeTokenResultVO vo = new AuthorizeTokenResultVO(
				first(values, TAG_AUTHORIZE_CODE),
				first(values, TAG_AUTHORIZE_DESC),
				first(values, TAG_AUTHENTICATE_USER_ID));
		Logger.log("SSOXmlParser::isAccessTokenValid-> " + vo);
		return vo.isAuthorized();
	}

	/**
	 * True if the user profile has the newsletter flag set to "Y" (or "true"). A missing flag is
	 * false.
	 */
	public static boolean isReceiveNewsletterEnabled(InputStream in) throws XmlPullParserException, IOException {
		String flag = first(readLeafElements(in), TAG_RECEIVE_NEWSLETTER);
		return flag != null && (flag.equalsIgnoreCase("Y") || flag.equalsIgnoreCase("true"));
	}

	/**
	 * True if the store login answer has result "0" and no error code other than "0".
	 */
	public static boolean isLoggedIn(InputStream in) throws XmlPullParserException, IOException {
		Map<String, List<String>> values = readLeafElements(in);
		String errorCode = first(values, TAG_ERROR_CODE);
		return SUCCESS.equals(first(values, TAG_RESULT)) && (errorCode == null || SUCCESS.equals(errorCode));
	}

	/**
	 * Reads the download info. Returns null when the answer has no result or no error code, so a
	 * non-null object always has both. Several permission elements are joined by "||"; with none,
	 * permissions is "".
	 */
	public static SmsAppsDownloadInfo parseDownloadInfo(InputStream in) throws XmlPullParserException, IOException {
		Map<String, List<String>> values = readLeafElements(in);
		String result = first(values, TAG_RESULT);
		String errorCode = first(values, TAG_ERROR_CODE);
		if (result == null || errorCode == null) {
			Logger.log("SSOXmlParser::parseDownloadInfo-> no result or errorCode");
			return null;
		}

		StringBuilder permissions = new StringBuilder();
		List<String> permissionList = values.get(TAG_PERMISSION);
		if (permissionList != null) {
			for (String permission : permissionList) {
				if (permission.length() == 0) {
					continue;
				}
				if (permissions.length() > 0) {
					permissions.append(PERMISSION_SEPARATOR);
				}
				permissions.append(permission);
			}
		}

		SmsAppsDownloadInfo info = new SmsAppsDownloadInfo(result, errorCode,
				first(values, TAG_DOWNLOAD_URI),
				first(values, TAG_VERSION_NAME),
				first(values, TAG_CONTENT_SIZE),
				permissions.toString());
		Logger.log("SSOXmlParser::parseDownloadInfo-> " + info);
		return info;
	}

	/**
	 * Reads the text of every element that has no child element, by tag name, in document order.
	 * Text is trimmed; an empty element gives "". The stream is closed afterwards.
	 */
	static Map<String, List<String>> readLeafElements(InputStream in) throws XmlPullParserException, IOException {
		Map<String, List<String>> values = new HashMap<String, List<String>>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);

			StringBuilder text = new StringBuilder();
			// True between a start tag and its end tag while no child element started
			boolean leaf = false;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						leaf = true;
						text.setLength(0);
						break;
					case XmlPullParser.TEXT:
						if (leaf) {
							text.append(parser.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						if (leaf) {
							String name = parser.getName();
							List<String> list = values.get(name);
							if (list == null) {
								list = new ArrayList<String>();
								values.put(name, list);
							}
							list.add(text.toString().trim());
						}
						leaf = false;
						break;
					default:
						break;
				}
				event = parser.next();
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}
		return values;
	}

	private static String first(Map<String, List<String>> values, String tag) {
		List<String> list = values.get(tag);
		return (list == null || list.isEmpty()) ? null : list.get(0);
	}
}
