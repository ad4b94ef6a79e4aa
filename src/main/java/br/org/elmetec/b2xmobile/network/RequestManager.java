package br.org.elmetec.b2xmobile.network;

import android.annotation.SuppressLint;
import android.content.Context;

import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.CrmRegister;
import br.org.elmetec.b2xmobile.model.CustomizationStatus;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.permissions_util.CheckPermission;
import br.org.elmetec.b2xmobile.samsungapps.webservice.WebServiceHelper;
import br.org.elmetec.b2xmobile.ui.asynctask.OnDownloadListener;
import br.org.elmetec.b2xmobile.util.Credentials;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.RSAUtils;
import br.org.elmetec.b2xmobile.util.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Manages the web service connections.
 * 
 */
@SuppressWarnings("deprecation")
public class RequestManager {
	private static final String JSON_MIME_TYPE = "application/json";
	private static final String SERVER_URL_PROP = "ServerUrl";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_STATUS = "customizationStatus";

	private static final String PARAM_CRM = "crm";
	private static final String PARAM_VERSION = "version";
	private static final String PARAM_MODEL = "model";
	private static final String PARAM_LANG = "lang";
	private static final String PARAM_SERIAL_NUMBER = "serialNumber";
	private static final String PARAM_DEVICE_ID = "deviceId";
	private static final String PARAM_TYPE = "type";
	private static final String PARAM_DEVICE_BUILD = "deviceBuild";
	private static final String PARAM_NETWORK_OPERATOR = "networkOperator";
	private static final String PARAM_DEVICE_API_LEVEL = "swversion";
	private static final String PARAM_DEVICE_GCM_ID = "deviceGCMId";
	private static final int INT_TIMEOUT = 60000;
	private static final int TIMEOUT_TEN_SECONDS = 10000;
	private static final String HEADER_ACCEPT = "Accept";
	private static final String HEADER_CONTENT_TYPE = "Content-type";
	private static final String STR_ENCONDING = "utf-8";
	private static final int HTTP_OK = 200;
	private String STR_DEVICE_TYPE_URL;
	private String STR_APP_LIST_URL;
	private String STR_CUSTOM_STATUS_URL;
	private String STR_CRM_REGSTER_URL;
	private String STR_SEND_DEVICE_GCM_ID_URL;

	private static AbstractVerifier mHostnameVerifier;
	private static SSLSocketFactory mSSLSocketFactory;
	private static final String HOSTNAME_VERIFIER_PROP = "HostnameVerifier";
	private static final String CW_CRT_FILE_NAME = "cw_prod.crt";
	private static final String CW_CERTIFICATE_ENTRY = "cwprod";

	private static final String RSA_PUBLIC_KEY = "2rRVVVFJRbH/wAPDtnwZwu+nxU+AZ6uXxh/sW+AMCBogg7vndZsnRiHoLttYYPqOyOhfgaBOQogrIfrKL4lipK4m52SBzw/FfcM9DsKs/rYR83tBLiIAfgdnVjF27tZID+HJMFTiI30mALjr7+tfp+2lIACXA1RIKTk7S9pDmX8=";

	private HttpGet httpGet;

	private ArrayList<NameValuePair> keyValueList = new ArrayList<NameValuePair>();
	/**Application's context*/
	private Context context;
	private Properties mProp;


	/**
	 * Initialize a new instance of RequestManager class.
	 * 
	 * @param ctx
	 *            Application's context.
	 */
	public RequestManager(Context ctx) {
		this.context = ctx;
		mProp = Utils.readProperties(context);

		String serverUrl = "https://www.customization-server.example/service/CustomizationService.svc/";
		if (Utils.propertyExists(mProp, SERVER_URL_PROP)) {
			serverUrl = mProp.getProperty(SERVER_URL_PROP);
		}

		STR_DEVICE_TYPE_URL = serverUrl + "device";
		STR_APP_LIST_URL = serverUrl + "applications";
		STR_CUSTOM_STATUS_URL = serverUrl + "status";
		STR_CRM_REGSTER_URL = serverUrl + "crm";

		STR_SEND_DEVICE_GCM_ID_URL = serverUrl + "deviceGCMId";

	}

	/**
	 * Connects to back-end cloud in order to get the device capability around
	 * its profile.
	 * 
	 * @param deviceInfo
	 *            Device's info.
	 * @return Response containing the device type.
	 * @throws JSONException
	 *             Exception caused by JSON parse.
	 * @throws ClientProtocolException
	 *             Exception caused by web service connections.
	 * @throws IOException
	 *             Exception caused by stream error.
	 * @throws IllegalStateException
	 *             Exception caused by invalid state of device.
	 */
	@SuppressWarnings({ "boxing", "synthetic-access" })
	public Response<DeviceType> getDeviceType(DeviceInfo deviceInfo)
			throws JSONException, ClientProtocolException, IOException,
			IllegalStateException, JsonSyntaxException {

		addValuePair(PARAM_TYPE, deviceInfo.getType(this.context));
		addValuePair(PARAM_DEVICE_ID, deviceInfo.getId(this.context));
		addValuePair(PARAM_MODEL, deviceInfo.getModelDevice());
		addValuePair(PARAM_LANG, deviceInfo.getLanguage());
		addValuePair(PARAM_VERSION, deviceInfo.getProjectVersionCode(this.context));
		addValuePair(PARAM_NETWORK_OPERATOR, deviceInfo.getNetworkOperator());
		addValuePair(PARAM_DEVICE_BUILD, deviceInfo.getDeviceBuild());
		addValuePair(PARAM_SERIAL_NUMBER, deviceInfo.getSN());
		addValuePair(PARAM_DEVICE_API_LEVEL, deviceInfo.getApiLevel());

		
		Gson gson = new Gson();
		Type ResponseType = new LocalTypeToken<Response<DeviceType>>() {
		}.getType();
		String resultServer = getServerData(STR_DEVICE_TYPE_URL);
		Response<DeviceType> response = gson.fromJson(resultServer, ResponseType);
		

		return response;


	}

	/**
	 * Connect to back-end cloud in order to send the GoogleCM id by device.
	 * 
	 * @param deviceInfo
	 *            Device's info.
	 * @return Response containing the device type.
	 * @throws JSONException
	 *             Exception caused by JSON parse.
	 * @throws ClientProtocolException
	 *             Exception caused by web service connections.
	 * @throws IOException
	 *             Exception caused by stream error.
	 * @throws IllegalStateException
	 *             Exception caused by invalid state of device.
	 */
	@SuppressWarnings({ "boxing", "synthetic-access" })
	public Response<DeviceType> sendDeviceGCMId(DeviceInfo deviceInfo)
			throws JSONException, ClientProtocolException, IOException,
			IllegalStateException, JsonSyntaxException {

		addValuePair(PARAM_TYPE, deviceInfo.getType(this.context));
		addValuePair(PARAM_DEVICE_ID, deviceInfo.getId(this.context));
		addValuePair(PARAM_SERIAL_NUMBER, deviceInfo.getSN());
		addValuePair(PARAM_DEVICE_GCM_ID, deviceInfo.getGcmId());


		Gson gson = new Gson();
		Type ResponseType = new LocalTypeToken<Response<DeviceType>>() {
		}.getType();
		String resultServer = getServerData(STR_SEND_DEVICE_GCM_ID_URL);
		Response<DeviceType> response = gson.fromJson(resultServer, ResponseType);
		

		return response;


	}

	/**
	 * Connects to back-end cloud in order to get the application list according
	 * to the device's hardware and software capabilities.
	 * 
	 * @param deviceInfo
	 *            Device's info.
	 * @return Response containing an array of ApplicationList.
	 * @throws JSONException
	 *             Exception caused by JSON parse.
	 * @throws ClientProtocolException
	 *             Exception caused by web service connections.
	 * @throws IOException
	 *             Exception caused by stream error.
	 * @throws IllegalStateException
	 *             Exception caused by invalid state of device.
	 */
	@SuppressWarnings("boxing")
	public Response<ArrayList<ApplicationList>> getApplicationList(
			DeviceInfo deviceInfo) throws JSONException,
			ClientProtocolException, IOException, IllegalStateException,
			JsonSyntaxException {

		addValuePair(PARAM_TYPE, deviceInfo.getType(this.context));
		addValuePair(PARAM_DEVICE_ID, deviceInfo.getId(this.context));
		addValuePair(PARAM_MODEL, deviceInfo.getModelDevice());
		addValuePair(PARAM_LANG, deviceInfo.getLanguage());
		addValuePair(PARAM_PASSWORD, RSAUtils.encrypt(deviceInfo.getPassword(), RSA_PUBLIC_KEY));
		addValuePair(PARAM_VERSION, deviceInfo.getProjectVersionCode(this.context));
		addValuePair(PARAM_NETWORK_OPERATOR, deviceInfo.getNetworkOperator());
		addValuePair(PARAM_DEVICE_BUILD, deviceInfo.getDeviceBuild());
		addValuePair(PARAM_SERIAL_NUMBER, deviceInfo.getSN());

		Gson gson = new Gson();
		Type resultType = new LocalTypeToken<Response<ArrayList<ApplicationList>>>() {
		}.getType();
		
		Response<ArrayList<ApplicationList>> response = gson.fromJson(getServerData(STR_APP_LIST_URL), resultType);
		return response;
	}

	/**
	 * Connects to back-end cloud in order to get any information needed by the
	 * requester passing the request URL.
	 * 
	 * @param urlRequest
	 *            URL request.
	 * @return String containing the data passed by the server as Json format.
	 * @throws ClientProtocolException
	 *             Exception caused by web service connections.
	 * @throws IOException
	 *             Exception caused by stream error.
	 */
	public String getServerData(String urlRequest)
			throws ClientProtocolException, IOException {

		if (!urlRequest.endsWith("?")) {
			urlRequest = urlRequest + "?";
		}

		String paramString = URLEncodedUtils.format(keyValueList, STR_ENCONDING);
		keyValueList.clear();
		urlRequest = urlRequest + paramString;
		
		DefaultHttpClient httpClient = getHttpClient();

		Logger.log("RequestManager::getServerData->" + urlRequest);

		// Prepare a request object
		HttpGet httpGet = new HttpGet(urlRequest);
		// Set authentication
		httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(Credentials.getUsername(), Credentials.getPassWord()),"UTF-8", false));

		httpGet.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_TEN_SECONDS);

		// Execute the request
		HttpResponse serverResponse = httpClient.execute(httpGet);

		// Get hold of the response entity
		HttpEntity entity = serverResponse.getEntity();
		String result = EntityUtils.toString(entity);
		Logger.log("----->"+result);
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Connects to back-end cloud in order to send the applications status
	 * during the process of the customization of B2X Mobile.
	 * 
	 * @param customizationStatus
	 *            CustomizationStatus data.
	 * @return Response of the request.
	 * @throws ClientProtocolException
	 *             Exception caused by web service connections.
	 * @throws JSONException
	 *             Exception caused by JSON parse.
	 * @throws IOException
	 *             Exception caused by stream error.
	 * @throws JsonSyntaxException
	 *             Exception caused by JSON parse.
	 */
	@SuppressWarnings("boxing")
	public Response<String> sendApplicationStatus(
			CustomizationStatus customizationStatus)
			throws ClientProtocolException, IOException, JsonSyntaxException,
			JSONException {

		Gson gson = new Gson();
		String jsonData = gson.toJson(customizationStatus);

		Type resultType = new LocalTypeToken<Response<String>>() {
		}.getType();

		addValuePair(PARAM_STATUS, jsonData);

		Response<String> response =gson.fromJson(sendPostData(STR_CUSTOM_STATUS_URL), resultType);
		return response;
	}

	/**
	 * Connects to back-end cloud in order to send the CRM information.
	 * 
	 * @param crm
	 *            CrmRegister data.
	 * @return Response of the request.
	 * @throws ClientProtocolException
	 *             Exception caused by web service connections.
	 * @throws JSONException
	 *             Exception caused by JSON parse.
	 * @throws IOException
	 *             Exception caused by stream error.
	 */
	@SuppressWarnings("boxing")
	public Response<String> sendCrmRegister(CrmRegister crm)
			throws ClientProtocolException, IOException, JSONException {

		Gson gson = new Gson();
		String jsonData = gson.toJson(crm);

		Type resultType = new LocalTypeToken<Response<String>>() {
		}.getType();

		addValuePair(PARAM_CRM, jsonData);

		Response<String> response = gson.fromJson(sendPostData(STR_CRM_REGSTER_URL), resultType);


		return response;
	}

	/**
	 * Cancels the download apk process.
	 */
	public void cancelDownload() {
		if (this.httpGet != null) {
			this.httpGet.abort();
		}
	}

	/**
	 * Creates the web service client.
	 * 
	 * @return Client created to perform the web service requests.
	 */
	private DefaultHttpClient getHttpClient() {

		SSLSocketFactory sf = RequestManager.newSslSocketFactory(mProp, context);

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		HttpConnectionParams.setConnectionTimeout(params, INT_TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", sf, 443));

		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
				params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(connectionManager,
				params);

		return client;
	}

	public static DefaultHttpClient getDefaultHttpClient() {
		DefaultHttpClient result = null;
		try {
			SSLSocketFactory sf = new SSLSocketFactory((KeyStore) null);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			HttpConnectionParams.setConnectionTimeout(params,
					RequestManager.INT_TIMEOUT);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(
					params, schemeRegistry);
			result = new DefaultHttpClient(connectionManager, params);
		} catch (KeyManagementException ex) {
			Logger.error(ex);
		} catch (UnrecoverableKeyException ex) {
			Logger.error(ex);
		} catch (NoSuchAlgorithmException ex) {
			Logger.error(ex);
		} catch (KeyStoreException ex) {
			Logger.error(ex);
		}

		return result;
	}

	private static synchronized SSLSocketFactory newSslSocketFactory(
			Properties p, Context context) {

		if (mSSLSocketFactory == null) {
			try {

				if (Utils.propertyExists(p, HOSTNAME_VERIFIER_PROP)) {
					KeyStore trusted = getTestKeyStore(context);

					mSSLSocketFactory = new SSLSocketFactory(trusted);
					mSSLSocketFactory.setHostnameVerifier(getHostnameVerifier(p
							.getProperty(HOSTNAME_VERIFIER_PROP)));
				} else {
					mSSLSocketFactory = new SSLSocketFactory((KeyStore) null);
				}
			} catch (KeyManagementException e) {
				Logger.error(e.getMessage(), e);
			} catch (UnrecoverableKeyException e) {
				Logger.error(e.getMessage(), e);
			} catch (NoSuchAlgorithmException e) {
				Logger.error(e.getMessage(), e);
			} catch (KeyStoreException e) {
				Logger.error(e.getMessage(), e);
			}

		}
		return mSSLSocketFactory;
	}

	public String downloadApk(String url, String apkFileName)
			throws Throwable {
		
		return downloadApk(url, apkFileName, null);
	}

	public String downloadApk(String url, String apkFileName, Application app)
			throws Throwable {
		return downloadAPK(url, apkFileName, app);
	}

	/**
	 * Perform the Post request and returns the response.
	 * 
	 * @param url
	 *            URL to perform the request.
	 * @return String containing the data passed by the server as Json format.
	 * @throws JSONException
	 *             Case there is any error in the Json.
	 * @throws ClientProtocolException
	 *             Case there is any error in the request.
	 * @throws IOException
	 *             Case there is any error in the IO request.
	 */
	private String sendPostData(String url) throws JSONException,
	ClientProtocolException, IOException {

		HttpPost httpPostRequest = new HttpPost(url);
		httpPostRequest.setHeader(HEADER_ACCEPT, JSON_MIME_TYPE);
		httpPostRequest.setHeader(HEADER_CONTENT_TYPE, JSON_MIME_TYPE);

		httpPostRequest.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, INT_TIMEOUT);
		httpPostRequest.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(Credentials.getUsername(),Credentials.getPassWord()),"UTF-8", false));
		
		String str = "{\"" + keyValueList.get(0).getName() + "\":"
				+ keyValueList.get(0).getValue() + "}";
		keyValueList.clear();
		StringEntity se = new StringEntity(str);		
		se.setContentType(JSON_MIME_TYPE+";charset=UTF-8");
		httpPostRequest.setEntity(se);

		// Execute the request
		DefaultHttpClient httpClient = getHttpClient();

		HttpResponse serverResponse = httpClient.execute(httpPostRequest);

		// Get hold of the response entity
		HttpEntity entity = serverResponse.getEntity();
		String result = EntityUtils.toString(entity);
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	public String downloadApk(Application application,
			OnDownloadListener listener) throws Throwable {
		HttpClient httpClient = RequestManager.getDefaultHttpClient();

		httpGet = new HttpGet(application.getUrl());

		String apkName;
		if (application.isSamsungApp()) {
			httpClient = WebServiceHelper.getSmsAppsHttpClient(this.context);
			httpGet.setHeader("Cookie",
					WebServiceHelper.getSmsAppsCookieHeaderValue());

			apkName = application.getAppId();
		} else {
			apkName = String.valueOf(application.getId());
			httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(application.getLogin(), application.getPwd()),"UTF-8", false));
		}

		httpGet.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT_TEN_SECONDS);
		httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,TIMEOUT_TEN_SECONDS);

		return downloadApkHttpGet(httpClient, listener, apkName + ".apk");
	}

	/**
	 * Method to download the apk package.
	 * 
	 * @param url
	 *            URL of the apk.
	 * @param apkFileName
	 *            Name of the downloaded file.
	 * @param app
	 *            Application object.
	 * @return The APK path, or null if the file could not be created.
	 * @throws Throwable
	 *             Error of different types.
	 */
	private String downloadAPK(String url, String apkFileName, Application app)
			throws Throwable {

		DefaultHttpClient httpClient = getHttpClient();

		httpGet = new HttpGet(url);

		return downloadApkHttpGet(httpClient, null, apkFileName);
	}

	/**
	 * Performs the get request for the APK download and returns the downloaded
	 * apk absolute path.
	 * 
	 * @param httpClient
	 *            Http client to perform the web service connections.
	 * @param listener
	 *            On download listener.
	 * @param apkName
	 *            Name of the apk to download.
	 * @return Downloaded APK absolute path, also when the download was
	 *         cancelled. Null in case the file could not be created.
	 * @throws Throwable
	 *             Error in case of any throwable instance.
	 * @throws FileNotFoundException
	 *             Exception caused when there is any error finding the file.
	 */
	private String downloadApkHttpGet(HttpClient httpClient,
			OnDownloadListener listener, String apkName) throws Throwable,
			FileNotFoundException {

		boolean bFullRead = false;
		int numRead = 0;
		int total = 0;
		byte[] buffer = new byte[1024];
		Throwable throwable = null;
		String apkPath = null;
		FileOutputStream fileOutputStream = null;
		try {
			Logger.log("downloadApkHttpGet");
			if (!Utils.hasMinSpaceLeft()) {
				throw new IOException("write failed");
			}

			HttpResponse response = httpClient.execute(httpGet);

			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode != HTTP_OK) {
				throw new RuntimeException("HTTP Request error: " + responseCode);
			}

			InputStream is = response.getEntity().getContent();

			File file = getDownloadDir();

			file = new File(file, apkName);
			fileOutputStream = new FileOutputStream(file);

			long totalBytes = response.getEntity().getContentLength();

			boolean canceled = false;
			while ((numRead = is.read(buffer)) != -1 && !canceled) {
				if (listener != null && listener.isCancelled()) {
					canceled = true;
				} else {
					canceled = false;
				}

				if (!canceled) {
					fileOutputStream.write(buffer, 0, numRead);
					total += numRead;
					if (listener != null && totalBytes > 0) {
						listener.bytesRead(total, totalBytes);
					}
				} else {
					if (listener != null) {
						listener.downloadCancelled();
						return file.getAbsolutePath();
					}
				}
			}

			if (listener != null) {
				listener.bytesRead(total, total);
			}
			bFullRead = true;
			apkPath = file.getAbsolutePath();
		} catch (FileNotFoundException e2) {
			CheckPermission.getInstance().verifyAndSetPermissions(context,
					false);

		} catch (Throwable t) {
			bFullRead = false;
			throwable = t;
		} finally {
			this.httpGet.abort();

			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Logger.log("ExceptionTMBS2: " + e.getMessage());
				}
			}
		}

		if (!bFullRead && throwable != null) {
			throw throwable;
		}

		return apkPath;

	}

	/**
	 * Adds the key/value pair into the current list.
	 * 
	 * @param key
	 *            Key.
	 * @param value
	 *            Value.
	 */
	private void addValuePair(String key, String value) {
		keyValueList.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Method used to generate the path of the directory used to store the *.apk
	 * files.
	 * 
	 * @return The app directory.
	 */
	@SuppressLint("NewApi")
	public File getDownloadDir() {
		File file = new File(this.context.getExternalFilesDir(null) + "/.b2b/");

		if (!file.exists()) {
			boolean result = file.mkdirs();

			if (!result) {
				Logger.log("Cannot create dir: " + file.getAbsolutePath());
			}
		}

		return file;
	}

	private class LocalTypeToken<T> extends TypeToken<T> {

	}

	public InputStream getServerImputStream(String urlRequest)
			throws ClientProtocolException, IOException {

		if (!urlRequest.endsWith("?")) {
			urlRequest = urlRequest + "?";
		}

		String paramString = URLEncodedUtils.format(keyValueList, STR_ENCONDING);
		keyValueList.clear();
		urlRequest = urlRequest + paramString;

		DefaultHttpClient httpClient = getHttpClient();

		Logger.log("RequestManager::getServerData->" + urlRequest);

		// Prepare a request object
		HttpGet httpGet = new HttpGet(urlRequest);
		// Set authentication
		httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(Credentials.getUsername(), Credentials.getPassWord()),"UTF-8", false));

		httpGet.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, INT_TIMEOUT);

		// Execute the request
		HttpResponse serverResponse = httpClient.execute(httpGet);
		return serverResponse.getEntity().getContent();
	}

	private static KeyStore getTestKeyStore(Context context) {
		KeyStore keyStore = null;
		try {
			try {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				keyStore.load(null, null);

				Certificate cert = getCertificate(context, CW_CRT_FILE_NAME);
				keyStore.setCertificateEntry(CW_CERTIFICATE_ENTRY, cert);
			} catch (CertificateException e) {
				Logger.error(e);
			} catch (KeyStoreException e) {
				Logger.error(e);
			} catch (NoSuchAlgorithmException e) {
				Logger.error(e);
			}

		} catch (IOException e) {
			Logger.error(e);
		}

		return keyStore;
	}

	private static Certificate getCertificate(Context context, String filename) {
		Certificate cert = null;

		if (context != null && filename != null) {
			InputStream in;
			try {
				in = context.getAssets().open(filename);
				CertificateFactory certFacgtory = CertificateFactory
						.getInstance("X.509");
				cert = certFacgtory.generateCertificate(in);
				in.close();
			} catch (CertificateException cex) {
				Logger.error(cex.getMessage(), cex);
			} catch (IOException ioex) {
				Logger.error(ioex.getMessage(), ioex);
			}
		}

		return cert;
	}

	private static synchronized AbstractVerifier getHostnameVerifier(String verifierClassName) {

		if (mHostnameVerifier == null) {
			mHostnameVerifier = new BrowserCompatHostnameVerifier();

			if (verifierClassName != null) {
				try {
					Class<?> myClass = loadVerifierClass(verifierClassName);
					@SuppressWarnings("unchecked")
					Constructor<AbstractVerifier> constructor = (Constructor<AbstractVerifier>) myClass.getConstructor();
					mHostnameVerifier = constructor.newInstance();
				} catch (ClassCastException cce) {
					Logger.error(cce.getMessage(), cce);
				} catch (ClassNotFoundException e) {
					Logger.error(e.getMessage(), e);
				} catch (NoSuchMethodException nsme) {
					Logger.error(nsme.getMessage(), nsme);
				} catch (IllegalArgumentException iae) {
					Logger.error(iae.getMessage(), iae);
				} catch (InstantiationException ie) {
					Logger.error(ie.getMessage(), ie);
				} catch (IllegalAccessException iae) {
					Logger.error(iae.getMessage(), iae);
				} catch (InvocationTargetException ite) {
					Logger.error(ite.getMessage(), ite);
				}
			}
		}
		return mHostnameVerifier;
	}

	@SuppressWarnings("unchecked")
	private static Class<AbstractVerifier> loadVerifierClass(String verifierClassName)
			throws ClassNotFoundException {

		return (Class<AbstractVerifier>) Class.forName(verifierClassName);
	}
}
