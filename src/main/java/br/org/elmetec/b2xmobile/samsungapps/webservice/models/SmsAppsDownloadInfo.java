package br.org.elmetec.b2xmobile.samsungapps.webservice.models;

import br.org.elmetec.b2xmobile.samsungapps.webservice.models.superclass.SSOSuperObject;

/**
 * Parsed answer of the store's download-info call: where and what to download for one app.
 * Result and error code "0" mean success.
 */
public class SmsAppsDownloadInfo extends SSOSuperObject {

	private static final long serialVersionUID = 5571930528174632914L;
	private String result;
	private String errorCode;
	private String downloadUri;
	private String versionName;
	private String contentSize;
	private String permissions;

	public SmsAppsDownloadInfo() {
	}

	public SmsAppsDownloadInfo(String result, String errorCode, String downloadUri,
			String versionName, String contentSize, String permissions) {
		this.result = result;
		this.errorCode = errorCode;
		this.downloadUri = downloadUri;
		this.versionName = versionName;
		this.contentSize = contentSize;
		this.permissions = permissions;
	}

	/**
	 * @return the result, "0" on success
	 */
	public final String getResult() {
		return result;
	}

	public final void setResult(String result) {
		this.result = result;
	}

	/**
	 * @return the error code, "0" on success
	 */
	public final String getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the URI the APK is downloaded from
	 */
	public final String getDownloadUri() {
		return downloadUri;
	}

	public final void setDownloadUri(String downloadUri) {
		this.downloadUri = downloadUri;
	}

	/**
	 * @return the version name of the offered APK
	 */
	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * @return the APK size, as the server sent it
	 */
	public final String getContentSize() {
		return contentSize;
	}

	public final void setContentSize(String contentSize) {
		this.contentSize = contentSize;
	}

	/**
	 * @return the permissions joined by "||", e.g. "android.permission.INTERNET||android.permission.CAMERA"
	 */
	public final String getPermissions() {
		return permissions;
	}

	public final void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	@Override
	public final String toString() {
		return String.format(
				"result=%s / errorCode=%s / downloadUri=%s / versionName=%s / contentSize=%s / permissions=%s",
				result, errorCode, downloadUri, versionName, contentSize, permissions);
	}

}
