/*
 * Collects helpers for the Samsung account flow: date formatting and a 30-day expiry test for the
 * stored request date, reading the installed account app's versionName, and polling that version
 * after an upgrade. It also loads a CustomizationStatus from status.json in the app's files
 * directory via Gson. It also opens UserApplicationListActivity with extras that mark a received
 * GCM message.
 */
package br.org.elmetec.b2xmobile.samsungapps.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import br.org.elmetec.b2xmobile.model.CustomizationStatus;
import br.org.elmetec.b2xmobile.samsungapps.SamsungAccountAccessTokenHelperActivity;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.UserApplicationListActivity;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for providing frequent used code.
 *
 */
public class Util {
	
    /**
     * Day, month, four-digit year, then 24-hour time; the preferences helper stores dates as text
     * in this pattern.
     */
    public static final String DATE_FORMATTER = "dd/MM/yyyy-HH:mm:ss";
    public static final int DAYS_TO_EXPIRE = 30;
	
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat initSimpleDateFormat() {
		SimpleDateFormat dataFormat = new SimpleDateFormat(DATE_FORMATTER);
		return dataFormat;
	}
	
	/**
	 * A null date counts as expired. Otherwise 30 days are added: a token requested on day 1 at
	 * 10:00 expires only once now is strictly after day 31 at 10:00.
	 */
	public static boolean isExpired(Date lastRequestDate) {
		boolean output = true;
		
		if(lastRequestDate != null) {
			Calendar cal  = Calendar.getInstance();
			cal.setTime(lastRequestDate);
			cal.add(Calendar.DAY_OF_MONTH, DAYS_TO_EXPIRE);
			Date thirtyDaysAfterGotAccessToken = cal.getTime();
			Date today = new Date();
			output = thirtyDaysAfterGotAccessToken.before(today);
		}
		
		return output;
	}
	
	/**
	 * Return a string representing the Samsung Apps version.
	 */
	public static String getSamsungAppsVersion(Context context) {
		// Stays null when the account app package is not installed; the exception is only logged.
		String samsungAppsVersion = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo pi = packageManager.getPackageInfo(SamsungAccountAccessTokenHelperActivity.ACCOUNT_APP_PACKAGE, PackageManager.GET_META_DATA);
			samsungAppsVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		}
		
		return samsungAppsVersion;
	}
	
	
	/**
	 * Five checks, each after a two-second sleep, so the calling thread blocks for up to about ten
	 * seconds.
	 */
	private static final int VERIFY_COUNT = 5; //times
	private static final int VERIFY_DELAY = 2000; //ms
	
	/**
	 * This method is used to verify if the samsung apps has upgraded after the
	 * user opted to upgrade them. It verifies a couple a times the samsungAppsVersion
	 * and compares it with current installed.
	 * 
	 * Returns true if they have changed.
	 * 
	 * 
	 * @param currentSamsungAppsVersion the application version before the upgrade. 
	 * @return returns true if they changed.
	 */
	public static boolean verifySamsungAppsUpdated(Context context, String currentSamsungAppsVersion) {
		String temp;
		for(int i = 0; i < VERIFY_COUNT ; i++) {
			try {
				// The sleep comes before the check, so even the first comparison waits two
				// seconds; an interrupt is logged and the loop continues.
				Thread.sleep(VERIFY_DELAY);
			} catch (InterruptedException e) {
				Logger.error(e);
			}
			temp = Util.getSamsungAppsVersion(context);
			// A null version (package not found) is skipped rather than counted as a change; if
			// currentSamsungAppsVersion is null, any non-null version returns true.
			if(temp != null) {
				if(!temp.equals(currentSamsungAppsVersion)) {
					//we got a different versionName, thus, the apps UPDATED.
					return true;
				}
			}
		}
		return false;
	}

	public static CustomizationStatus getStatus(Context context){
		Logger.log("Util::getStatus-->Loading status...");
		Gson gsonParser = new Gson();
		Type type = new TypeToken<CustomizationStatus>(){}.getType();
		File storageDir = context.getFilesDir();
		CustomizationStatus response = null;
		// Returns null when the files directory or status.json is missing, or when Gson yields
		// null.
		if (storageDir != null && storageDir.exists()) {
			File statusFile = new File (context.getFilesDir(), "status.json");
			if (statusFile.exists()){
				StringBuilder jsonStatus = UiUtils.getTextFileContent(statusFile, "UTF-8");
				Logger.log(jsonStatus.toString());
				response = gsonParser.fromJson(jsonStatus.toString(), type);
			}
		}
		if (response != null) {
			Logger.log("Util::getStatus-->DONE");
		}else{
			Logger.log("Util::getStatus-->FAIL");
		}
		return response;
	}

	public static String getCurrentLanguage(){
		// Language code only, such as "pt" or "en", without the country.
		return Locale.getDefault().getLanguage();
	}

	public static void showApplicationListActivity(Context context) {
		
		Intent mainIntent = new Intent(context, UserApplicationListActivity.class);
		// NEW_TASK lets a non-Activity context start the activity; SINGLE_TOP reuses an instance
		// already at the top of the stack.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b = new Bundle();
		// These extras tell the list activity it was opened for a received GCM message.
		b.putBoolean(Constant.RECIEVED_GCM_MESSAGE, true);
		b.putString(Constant.PENDING_INTENT_CODE, Constant.GCM_INTENT);
		mainIntent.putExtras(b);
		context.startActivity(mainIntent);
	}
	
}
