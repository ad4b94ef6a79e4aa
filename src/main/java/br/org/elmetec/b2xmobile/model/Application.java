package br.org.elmetec.b2xmobile.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One application offered for installation, as the server lists it. Gson fills it from the JSON,
 * so the field names are the JSON names. Two applications are equal when their ids are equal.
 */
public class Application implements Serializable, Comparable<Application> {

	private static final long serialVersionUID = 1L;

	/**
	 * Kinds of application. The server sends the ordinal in {@link #type}, so callers compare
	 * getType() with AppType.B2B.ordinal() or AppType.B2C.ordinal().
	 */
	public enum AppType {
		B2B,
		B2C
	}

	/**
	 * How an application relates to what is installed on the device.
	 */
	public enum ApplicationVersionStatus {
		NOT_INSTALLED,
		INSTALLED,
		OLD_VERSION
	}

	private long id;
	private String name;
	/**
	 * Store id of a Samsung app. When set, it is also the package looked up on the device.
	 */
	private String appId;
	private String packageName;
	/**
	 * Either a versionName with dots, e.g. "1.2.0", or a versionCode, e.g. "12".
	 */
	private String version;
	private String url;
	/**
	 * Credentials for the download of an APK that is not a Samsung app.
	 */
	private String login;
	private String pwd;
	/**
	 * Ordinal of {@link AppType}.
	 */
	private int type;
	/**
	 * "application" or "widget".
	 */
	private String appType;
	private boolean mandatory;
	private boolean selected;
	private boolean downloadBy3G;
	private boolean samsungApp;
	private boolean autoLaunchEnabled;
	/**
	 * Permission names, e.g. "CAMERA" or "android.permission.CAMERA".
	 */
	private List<String> permissions = new ArrayList<String>();
	private double rating;
	private String[] screenShotUrl;
	private Benefit benefit;
	private String size;
	private String description;
	private String iconUrl;
	private String developerName;
	private String compatibleOs;
	private String ageRating;
	private String language;
	/**
	 * Kept on the client only. Starts as NOT_INSTALLED until a check or an installation updates it.
	 */
	private ApplicationVersionStatus applicationVersionStatus = ApplicationVersionStatus.NOT_INSTALLED;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAppId() {
		return appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogin() {
		return login;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * @return the ordinal of an {@link AppType}.
	 */
	public int getType() {
		return type;
	}

	public String getAppType() {
		return appType;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDownloadBy3G() {
		return downloadBy3G;
	}

	public void setDownloadBy3G(boolean downloadBy3G) {
		this.downloadBy3G = downloadBy3G;
	}

	public boolean isSamsungApp() {
		return samsungApp;
	}

	public boolean isAutoLaunchEnabled() {
		return autoLaunchEnabled;
	}

	/**
	 * @return the permission names, or null if the server sent null for them.
	 */
	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Adds a permission name. The same name may be added more than once.
	 */
	public void addPermission(String permission) {
		if (permissions == null) {
			permissions = new ArrayList<String>();
		}
		permissions.add(permission);
	}

	public double getRating() {
		return rating;
	}

	/**
	 * @return the screenshot URLs, never null.
	 */
	public String[] getScreenShotUrl() {
		return (screenShotUrl == null) ? new String[0] : screenShotUrl;
	}

	/**
	 * @return the benefit, or null when the application has none.
	 */
	public Benefit getBenefit() {
		return benefit;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Returns the description as the server sent it, or "" when there is none. The context is not
	 * used.
	 */
	public String getDescription(Context context) {
		return (description == null) ? "" : description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public String getCompatibleOs() {
		return compatibleOs;
	}

	public String getAgeRating() {
		return ageRating;
	}

	public String getLanguage() {
		return language;
	}

	public ApplicationVersionStatus getApplicationVersionStatus() {
		return applicationVersionStatus;
	}

	public void setApplicationVersionStatus(ApplicationVersionStatus applicationVersionStatus) {
		this.applicationVersionStatus = applicationVersionStatus;
	}

	/**
	 * Orders by name, ignoring case, with a null name first. Equal names do not make equal
	 * applications: equals compares ids.
	 */
	@Override
	public int compareTo(Application another) {
		if (name == null) {
			return (another.name == null) ? 0 : -1;
		}
		if (another.name == null) {
			return 1;
		}
		return name.compareToIgnoreCase(another.name);
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * Equal when the ids are equal, so a copy from a Bundle or from another category matches the
	 * original in contains and remove.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Application other = (Application) obj;
		return id == other.id;
	}

}
