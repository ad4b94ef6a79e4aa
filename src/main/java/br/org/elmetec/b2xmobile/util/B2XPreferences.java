package br.org.elmetec.b2xmobile.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.model.DeviceType;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedList;

/**
 * General application preferences.
 */
public class B2XPreferences {



	/**
	 * These are single-bit flags ORed into the APP_STATE int. Bits 1 and 2 are unused here.
	 * Example: disclaimer checked and accepted is 8 | 64 = 72.
	 */
	public  static final int PARTNER_TOU_ACCEPTED  = 128;
	public  static final int NOT_PARTNER_DEVICE = 256;
	public static final int SAMSUNG_DISCLAIMER_CHECKED =  8;
	public static final int SAMSUNG_DISCLAIMER_ACCEPTED =  64;
	public static final int PARTNER_TOU_CHECKED =  16;
	public static final int NO_PARTNER_TOU_CHECKED  =  32;
	public static final int INITIAL_SCREEN_ACCEPTED = 4;

	/**
	 * Initial value of the stored timestamp.
	 */
	public static final int INITIAL_TIMESTAMP = 0;

	/**
	 * Preference identifier of the last downloaded update.
	 */
	private static final String OPTIONAL_UPDATE_VERSION = "optional_version";

	private static final String WAS_NOTIFIED = "was_notified";

	private static final String WAS_NOTIFIED_SIM_CARD = "was_notified_sim_card";	

	private static final String LOCALE_DISPLAY_NAME = "locale_display_name";

	/**
	 * Preference identifier of the bootcompleted.
	 */
	private static final String BOOT_COMPLETED = "boot_completed";

	/**
	 * Preference indicating that the free space on the device is low.
	 */
	private static final String DEVICE_STORAGE_LOW = "device_storage_low";

	/**
	 * Prefeence indicating that the customization process is finalized.
	 */
	private static final String CUSTOMIZATION_PROCESS_TERMINATED = "customization_process_terminated";

	/**
	 * Preference identifier of the last time stamp.
	 */
	private static final String APP_TIMESTAMP = "time_stamp";

	/**
	 * Preference identifier of the application state.
	 */
	private static final String APP_STATE = "app_state";

	/**
	 * Preference identifier that stores the password requirement option.
	 */
	private static final String PASSWORD_REQUIRE = "password_require";

	/**
	 * Preference identifier of the state fix. 
	 */
	private static final String STATE_FIX = "state_fix";

	private static final String IS_SET_ALARM = "is_set_alarm";

	private static final String INSTRUCTIONS_DISPLAYED = "instructions_displayed";

	private static final String APPLICATIONS_LAST_SYNC_TIMESTAMP = "application_last_sync_timestamp";

	private static final String APPLICATIONS_UPDATE_NOTIFICATION = "application_update_notification";

	/**
	 * All instance and static accessors share this one file. Renaming it or any key below orphans
	 * values already stored on devices.
	 */
	private static final String PREF_NAME = "b2xpreferences";

	private static final String ALL_MANDATORY_INSTALLED = "all_mandatory_installed";

	private static final String HAS_UPDATE = "has_update";

	private static final String APPLICATION_AUTO_LAUNCH_LIST = "application_auto_launch_list";

	private static final String BACKTRACK_STACK = "backtrackStack";
	
	/**
	 * The list of applications with automatic release.
	 */
	private static LinkedList<Application> applicationAutoLaunchList;

	/**
	 * The type of the application(s) with automatic launch.
	 */
	private static final Type APPLICATIAN_AUTO_LAUNCH = new TypeToken<LinkedList<Application>>() {}.getType();

	/**
	 * Preference indicating if the update was downloaded or not. 
	 */
	private static final String UPDATE_INSTALLED = "update_installed";

	/**
	 * Preference indicating that the optional update dialog is displayed or not.
	 */
	private static final String IS_OPTIONAL_UPDATE_SHOWED = "is_optional_update_showed";

	private static final String ACTION_BAR_HEIGHT = "actionbarheight";

	private static final String VIEW_PAGER_HEIGHT = "viewpagerheight";

	private static final String LAST_CATEGORY_SELECTED = "lastCategorySelected";
	
	/**
	 * Preference indicating if the aplication is enabled or disabled.
	 */
	private static final String APPLICATION_ENABLED = "application_enabled";
	
	/**
	 * The key keeps this spelling. Correcting it would reset the stored flag.
	 */
	private static final String APPLICATION_STATUS_CHECKED = "applicaton_status_checked";

	/**
	 * Preference indicating that one or more applications of a category were removed from the DB.
	 */
	private static final String APPLICATION_LIST_PENDING_UPDATE = "pending_update";

	/**
	 * Preference storing a value which indicates which state the application list is.
	 */
	private static final String APPLICATION_LIST_STATE = "application_list_state";
	
	/**
	 * Stored as "disclaimer_to_accept". isDisclaimerToAccept defaults to true, so the disclaimer
	 * is pending until it is explicitly set to false.
	 */
	private static final String SHOW_SAMSUNG_DISCLAIMER = "disclaimer_to_accept";
	
	private static final String PACKAGE_NAME_CURRENT_NOTIFICATION = "package_name_current_notification";
	
	/**
	 * Default state.
	 * 000000000000
	 */
	public static final int DEFAULT_STATE = 0;

	/**
	 * Default profile state fix.
	 */
	public static final int DEFAULT_STATE_FIX =  0;

	/**
	 * State in which notifications are disabled.
	 * 364 - right bits in order to define the status: 101101100 
	 * This value will be represented by the status value.
	 */
	public static final int GCM_DISABLED_FOR_B2B = 364;


	private SharedPreferences prefs;

	private Context ctx;

	public B2XPreferences(Context ctx) {
		this.ctx = ctx;
		// Every setter uses commit(), which writes synchronously on the calling thread. The
		// boolean it returns is ignored everywhere.
		prefs = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
	}
	
	
	public int getStateFix() {
		return prefs.getInt(STATE_FIX, DEFAULT_STATE_FIX);
	}

	public void setStateFix(int stateFix) {
		prefs.edit().putInt(STATE_FIX, stateFix).commit();
	}
	
	public void setState(int state) {
		prefs.edit().putInt(APP_STATE, state).commit();
	}

	public int getState() {
		return prefs.getInt(APP_STATE, DEFAULT_STATE);
	}

	public void setPreference(boolean state) {
		// This local shadows the field but opens the same file.
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		prefs.edit().putBoolean(PASSWORD_REQUIRE,state).commit();
	}

	public boolean getPreference() {
		SharedPreferences prefs = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// A missing key means a password is required.
		return prefs.getBoolean(PASSWORD_REQUIRE, true);
	}

	/**
	 * Stores the status of the device storage.
	 * Defines if the device storage is low or not.
	 * 
	 * @param isDeviceStorageLow - true if storage is low / false otherwise
	 */
	public void setDeviceStorageLow(boolean isDeviceStorageLow) {

		prefs.edit().putBoolean(DEVICE_STORAGE_LOW, isDeviceStorageLow).commit();
	}

	/**
	 * Returns if the device storage is low or not.
	 * 
	 * @return true if storage is low / false otherwise
	 */
	public boolean isDeviceStorageLow() {
		return prefs.getBoolean(DEVICE_STORAGE_LOW, false);
	}

	/**
	 * Stores the information if the customization process is finalized or not.
	 * 
	 * @param isFinalized - true if is finalized / false otherwise
	 */
	public void setCustomizationProcessFinalized (boolean isFinalized) {

		prefs.edit().putBoolean(CUSTOMIZATION_PROCESS_TERMINATED, isFinalized).commit();
	}

	/**
	 * Returns if the customization process is finalized or not.
	 * 
	 * @return true if is finalized / false otherwise
	 */
	public boolean isCustomizationProcessFinalized () {
		return prefs.getBoolean(CUSTOMIZATION_PROCESS_TERMINATED, false);
	}

	public void setTimestamp(long timestamp) {
		prefs.edit().putLong(APP_TIMESTAMP, timestamp).commit();
	}

	public void setLocaleDisplay(String value) {
		prefs.edit().putString(LOCALE_DISPLAY_NAME, value).commit();
	}

	public String getLocaleDisplay() {
		return prefs.getString(LOCALE_DISPLAY_NAME, null);
	}

	public void setAlarm(boolean isSetAlarm) {
		prefs.edit().putBoolean(IS_SET_ALARM, isSetAlarm).commit();
	}

	public boolean isSetAlarm() {
		return prefs.getBoolean(IS_SET_ALARM, false);		
	}

	@SuppressLint("CommitPrefEdits")
	public static void setNotification(Context context, boolean isSetNotifcation) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(WAS_NOTIFIED, isSetNotifcation);
		editor.commit();
	}

	public boolean isSetNotificationStatusSIMCard() {
		return prefs.getBoolean(WAS_NOTIFIED_SIM_CARD, false);
	}

	public void setNotificationStatusSIMCard(boolean isSetNotificationStatusSIMCard) {
		prefs.edit().putBoolean(WAS_NOTIFIED_SIM_CARD, isSetNotificationStatusSIMCard).commit();
	}


	/**
	 * Checks whether the given class name is on the BackTrack Stack
	 * @param activityClassName the class name to look for
	 */
	public boolean isOnBacktrackStack(String activityClassName) {
		// This is a substring test on one concatenated string, not a list lookup. "FooActivity"
		// matches if "MyFooActivity" is stored.
		return prefs.getString(BACKTRACK_STACK, "").contains(activityClassName);
	}

	/**
	 * Clears the BackTrack Stack
	 */
	public void clearBacktrackStack() {
		prefs.edit().putString(BACKTRACK_STACK, "").commit();
	}

	/**
	 * Returns the activities currently on the BackTrack Stack
	 * @return String backtrack
	 */
	public String getBacktrackStack() {
		return prefs.getString(BACKTRACK_STACK, "");
	}

	/**
	 * Store the activities currently on the BackTrack Stack
	 * @param backtrackStack the new stack content
	 */
	public void setBacktrackStack(String backtrackStack) {
		prefs.edit().putString(BACKTRACK_STACK, backtrackStack).commit();
	}

	public static boolean isSetNotification(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(WAS_NOTIFIED , false);
	}

	/**
	 * Reads the same key as isSetNotificationStatusSIMCard. No separate airplane-mode flag is
	 * stored.
	 */
	public static boolean isSetNotificationSatusSIMCardOrAirPlaneMode(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return settings.getBoolean(WAS_NOTIFIED_SIM_CARD, false);
	}

	@SuppressLint("CommitPrefEdits")
	public static void setBootCompleted(Context context, boolean bootCompleted) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(BOOT_COMPLETED, bootCompleted);
		editor.commit();
	}

	public static boolean isBootCompleted(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(BOOT_COMPLETED , false);
	}

	public void setInstructionsDisplayed(boolean value) {
		prefs.edit().putBoolean(INSTRUCTIONS_DISPLAYED,value).commit();
	}

	public boolean isInstructionsDisplayed() {
		return prefs.getBoolean(INSTRUCTIONS_DISPLAYED, false);
	}

	/**
	 * Gets the timestamp of the last executed action.
	 * @return the timestamp of the last executed action
	 */
	public long getTimestamp() {
		return prefs.getLong(APP_TIMESTAMP, INITIAL_TIMESTAMP);
	}

	public static int getOptionalUpdate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		// -1 means no optional update version has been stored yet.
		return settings.getInt(OPTIONAL_UPDATE_VERSION, -1);
	}

	@SuppressLint("CommitPrefEdits")
	public static void setOptionalUpdate(Context context, int version) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(OPTIONAL_UPDATE_VERSION, version);
		editor.commit();
	}


	@SuppressLint("CommitPrefEdits")
	public static void setDisclaimerToAccept(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SHOW_SAMSUNG_DISCLAIMER, value);
		editor.commit();
	}

	public static boolean isDisclaimerToAccept(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(SHOW_SAMSUNG_DISCLAIMER , true);
	}

	@SuppressLint("CommitPrefEdits")
	public static void setUpdateInstalled(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(UPDATE_INSTALLED, value);
		editor.commit();
	}

	public static boolean isUpdateInstalled(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(UPDATE_INSTALLED, false);
	}

	public static boolean isOptionalUpdateShowed(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(IS_OPTIONAL_UPDATE_SHOWED, false);
	}

	public static void setOptionalUpdateShowed(boolean showed, Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(IS_OPTIONAL_UPDATE_SHOWED, showed);
		editor.commit();
	}

	/**
	 * Store the actionBar Height
	 * @param Integer height
	 */
	public static void setActionbarHeight(int height, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(ACTION_BAR_HEIGHT, height);
		editor.commit();
	}

	/**
	 * Get the actionBar Height
	 * @return Integer height
	 */
	public static int getActionbarHeight(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// Falls back to the resource default until a height is stored.
		return prefs.getInt(ACTION_BAR_HEIGHT, context.getResources().getInteger(R.integer.action_bar_default_height));
	}

	/**
	 * Store the viewPager Height
	 * @param Integer height
	 */
	public static void setViewPagerHeight(int height, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(VIEW_PAGER_HEIGHT, height);
		editor.commit();
	}

	/**
	 * Get the viewPager Height
	 * @return Integer height
	 */
	public static int getViewPagerHeight(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return prefs.getInt(VIEW_PAGER_HEIGHT, context.getResources().getInteger(R.integer.view_pager_height));
	}

	/**
	 * Get the last category that user selected
	 * @return Integer position category selected
	 */
	public static int getLastCategorySelected(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return prefs.getInt(LAST_CATEGORY_SELECTED, 0);
	}

	/**
	 * Store the last category that user selected
	 * @param int position category selected
	 */
	public static void setLastCategorySelected(Context context, int categoryIndex) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(LAST_CATEGORY_SELECTED, categoryIndex);
		editor.commit();
	}

	/**
	 * Define if the application is enabled or not
	 * 
	 * @param value - true or false
	 */
	public static void setApplicationEnabled(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(APPLICATION_ENABLED, value);
		editor.commit();
	}

	/**
	 * Returns if the application is enabled or disabled.
	 * 
	 * @return true for enabled / false for disabled
	 */
	public static boolean isApplicationEnabled(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		// Defaults to true, so a fresh install counts as enabled until disableApp runs.
		return settings.getBoolean(APPLICATION_ENABLED , true);
	}

	/**
	 * Define if the application status was checked or not.
	 * 
	 * @param value - true or false
	 */
	public static void setApplicationStatusChecked(Context context, boolean value){
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(APPLICATION_STATUS_CHECKED, value);
		editor.commit(); 
	}

	/**
	 * Returns if the application status was checked or not.
	 * 
	 * @return true for checked / false for unchecked
	 */
	public static boolean isApplicationStatusChecked(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(APPLICATION_STATUS_CHECKED , false);
	}

	/**
	 * Define if there are mandatory applications that are not installed.
	 * 
	 * @param value - true or false
	 */
	public static void setAllMandatoryInstalled(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ALL_MANDATORY_INSTALLED, value);
		editor.commit();
	}

	/**
	 * Returns if all enabled mandatory applications are installed.
	 * 
	 * @return true if all are installed / false otherwise
	 */
	public static boolean isAllMandatoryInstalled(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		// Defaults to true, so nothing is reported missing before the first check stores a value.
		return settings.getBoolean(ALL_MANDATORY_INSTALLED, true);
	}

	public static void setHasUpdate(Context context, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(HAS_UPDATE, value);
		editor.commit();
	}

	public static boolean hasUpdate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(HAS_UPDATE, false);
	}

	/**
	 * Stores the application list ready to auto launch.
	 * 
	 * @param applicationList - The application list ready to auto launch
	 */
	public static void setApplicationAutoLaunchList(LinkedList<Application> applicationList,Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(APPLICATION_AUTO_LAUNCH_LIST, new Gson().toJson(applicationList));
		editor.commit();
		// The static cache is replaced only after the commit. The same list object is kept, not a
		// copy.
		applicationAutoLaunchList = applicationList;
	}

	/**
	 * Clear the application list ready to auto launch.
	 */
	public static void clearApplicationAutoLaunchList (Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Removes the key rather than writing an empty list. The getter then returns null.
		editor.remove(APPLICATION_AUTO_LAUNCH_LIST);
		editor.commit();
	}

	/**
	 * Returns the application list ready to auto launch.
	 * 
	 * @return The list with the application ready to auto launch
	 */
	public static LinkedList<Application> getApplicationAutoLaunchList(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		// A missing key gives null, not an empty list, so callers must check for null. Each call
		// replaces the static cache with a freshly parsed list.
		applicationAutoLaunchList = new Gson().fromJson(settings.getString(APPLICATION_AUTO_LAUNCH_LIST, null), APPLICATIAN_AUTO_LAUNCH);
		return applicationAutoLaunchList;
	}

	/**
	 * Stores the package name of the notification that is opened by the user.
	 * 
	 * @param packageName - The String with the package name of the notification opened
	 */
	public static void setPackageNameCurrentNotification(Context context, String packageName) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PACKAGE_NAME_CURRENT_NOTIFICATION, packageName);
		editor.commit();
	}

	
	/**
	 * @return the last package name of the notification.
	 */
	public static String getPackageNameCurrentNotification(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return settings.getString(PACKAGE_NAME_CURRENT_NOTIFICATION, null);
	}

	
	/**
	 * Returns true if any bit of testState is set in currentState. The > 0 test holds because all
	 * flags are positive and below the sign bit. Example: hasState(364, 64) is true, hasState(364,
	 * 128) is false.
	 */
	public static boolean hasState(int currentState, int testState) {
		return (currentState & testState) > 0;
	}

	/**
	 * Gives the same result as state | newState. The check only skips a redundant OR.
	 */
	public static int addState(int state, int newState) {
		return hasState(state, newState) ? state : state | newState;
	}

	/**
	 * A negative flag is negated first, so -64 removes 64. XOR clears the bit only because
	 * hasState confirmed it is set; pass one flag at a time. Example: removeState(364, 64) = 300.
	 */
	public static int removeState(int state, int oldState) {
		oldState = oldState < 0 ? oldState * -1 : oldState;
		return hasState(state, oldState) ? state ^ oldState : state;
	}
	
		
	/**
	 * A state of 0 or an unknown device type means first run, so this returns false. The CHECKED
	 * and INITIAL_SCREEN bits are ignored here; only the ACCEPTED bits and NOT_PARTNER_DEVICE
	 * count.
	 */
	public static boolean hasAllTermsAccepted(Context context) {
		DeviceType deviceType = Repository.getDeviceType();
		B2XPreferences appPreferences = new B2XPreferences(context);
		int state = appPreferences.getState(); 
		
		boolean isFirstTime = state == DEFAULT_STATE || deviceType == null;
		
		if (isFirstTime) {
			return false;
		}
			
		boolean isAcceptedSamsungDisclaimer = hasState(state, SAMSUNG_DISCLAIMER_ACCEPTED);
		boolean isAcceptedPartnerTou = hasState(state, PARTNER_TOU_ACCEPTED);
		// For B2B, NOT_PARTNER_DEVICE stands in for partner terms acceptance. Example: state 364
		// has 64 and 256 set, so a B2B device passes.
		boolean isNotPartnerDevice = hasState(state, NOT_PARTNER_DEVICE);
	
		// B2B: Samsung disclaimer accepted and partner terms accepted or not a partner device
		boolean hasB2BConsent = deviceType.isB2B() && 
				isAcceptedSamsungDisclaimer && 
				(isAcceptedPartnerTou || isNotPartnerDevice);
		
		// B2C: Samsung disclaimer accepted
		boolean hasB2CConsent = ! deviceType.isB2B() && 	
				isAcceptedSamsungDisclaimer;
		
		return hasB2BConsent || hasB2CConsent;
	}
	

	/**
	 * Define if some application of the current category was deleted from the DB and the list needs to be updated or not.
	 * 
	 * @param value - true or false
	 */
	public static void setPenddingUpdate(Context context, boolean value){
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(APPLICATION_LIST_PENDING_UPDATE, value);
		editor.commit(); 
	}

	/**
	 * Returns if some application of the current category was deleted from the DB and the list needs to be updated or not.
	 * 
	 * @return true if needs to be updated / false otherwise
	 */
	public static boolean hasPenddingUpdate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		return settings.getBoolean(APPLICATION_LIST_PENDING_UPDATE , false);
	}

	public static void setApplicationListState(Context context, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(APPLICATION_LIST_STATE, value);
		editor.commit();
	}

	public static int getApplicationListState(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
		// -1 means no list state has been stored.
		return settings.getInt(APPLICATION_LIST_STATE, -1);
	}

	/**
	 * Returns true unless the state is GCM_DISABLED_FOR_B2B.
	 * 
	 */
	public boolean canReceiveNotification() {
		// This is an exact match on the whole state, not a bit test. 364 = 256 + 64 + 32 + 8 + 4,
		// that is NOT_PARTNER_DEVICE, SAMSUNG_DISCLAIMER_ACCEPTED, NO_PARTNER_TOU_CHECKED,
		// SAMSUNG_DISCLAIMER_CHECKED and INITIAL_SCREEN_ACCEPTED. Any extra or missing bit allows
		// notifications.
		return (getState() != GCM_DISABLED_FOR_B2B);
	}
	
	/**
	 * Define the last time the service synchronized with the B2X.
	 * 
	 * @param timestamp - The last time the app synchronized with the b2x
	 */
	public static void setLastApplicationSync(Context context, long timestamp) {
		
		// A null context makes this a silent no-op. The getter has no such check.
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(APPLICATIONS_LAST_SYNC_TIMESTAMP, timestamp);
			editor.commit(); 	
		}
	}

	/**
	 * @return the last time the app synchronized with the b2x
	 */
	public static long getLastApplicationSyncTimeStamp(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		// 0 means no sync has been stored.
		return settings.getLong(APPLICATIONS_LAST_SYNC_TIMESTAMP, 0);
	}
	
	/**
     * Define if the application has update notification.
     * 
     * @param value - The flag that controls if has update notification or not.
     */
    public static void setHasUpdateNotification(Context context, boolean value){

    	// A null context makes this a silent no-op, as in setLastApplicationSync.
    	if (context != null) {
	    	SharedPreferences settings = context.getSharedPreferences(PREF_NAME , Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(APPLICATIONS_UPDATE_NOTIFICATION, value);
			editor.commit();
    	}
    }

    /**
     * @return true if the application has update notification/false otherwise.
     */
    public static boolean hasUpdateNotification( Context context) {
    	SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
    	return settings.getBoolean(APPLICATIONS_UPDATE_NOTIFICATION, false);
    }
	
}
