/*
 * Stores and reads one sign-in session (an access token, two server URLs, user and email ids and a
 * last-requested date) as strings in the app's default SharedPreferences. Each getter reads one
 * key and returns null when the key is absent. storeSharedPreferences writes all six values in one
 * batch, and cleanSharedPreferences reuses it with nulls to clear them. The date round-trips as
 * text in the Util.initSimpleDateFormat pattern, so callers must parse it back with that same
 * format.
 */
package br.org.elmetec.b2xmobile.samsungapps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class SamsungAccountSharedPreferencesHelper {
	
	private static final String SHARED_PREFERENCES_INDEX_ACCESS_TOKEN = "access_token";
    private static final String SHARED_PREFERENCES_INDEX_API_SERVER_URL = "api_server_url";
    /**
     * The key text differs from the constant name, so data saved under "expiration_date" is what
     * the last-requested getter returns.
     */
    private static final String SHARED_PREFERENCES_INDEX_LAST_REQUESTED_DATE = "expiration_date";
    private static final String SHARED_PREFERENCES_INDEX_USER_ID = "user_id";
    private static final String SHARED_PREFERENCES_INDEX_EMAIL_ID = "email_id";
    private static final String SHARED_PREFERENCES_INDEX_SERVER_URL = "server_url";
    
    public static String getSharedPreferenceAccessToken(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFERENCES_INDEX_ACCESS_TOKEN, null);
    }
    
    public static String getSharedPreferenceApiServerUrl(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFERENCES_INDEX_API_SERVER_URL, null);
    }
    
    /**
     * Returns the formatted text, not a Date; parse it with Util.initSimpleDateFormat() before
     * passing it to Util.isExpired.
     */
    public static String getSharedPreferenceLastRequestedDate(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFERENCES_INDEX_LAST_REQUESTED_DATE, null);
    }
    
    public static String getSharedPreferenceUserId(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFERENCES_INDEX_USER_ID, null);    	
    }
    
    public static String getSharedPreferenceEmailId(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFERENCES_INDEX_EMAIL_ID, null);
    }
    
    public static String getSharedPreferenceServerUrl(Context context) {
    	return PreferenceManager.getDefaultSharedPreferences(context).getString(SHARED_PREFERENCES_INDEX_SERVER_URL, null);
    }
    	
    /**
     * Overwrites every key on each call, so a null argument removes that key and its getter then
     * returns null.
     */
    public static void storeSharedPreferences(Context context, String accessToken, String apiServerUrl, Date lastRequestedDate, String userId, String emailId, String samsungAppsUrl) {
    	//save
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	
		editor.putString(SHARED_PREFERENCES_INDEX_ACCESS_TOKEN, accessToken);
        editor.putString(SHARED_PREFERENCES_INDEX_API_SERVER_URL, apiServerUrl);
        editor.putString(SHARED_PREFERENCES_INDEX_USER_ID, userId);
        editor.putString(SHARED_PREFERENCES_INDEX_EMAIL_ID, emailId);
        editor.putString(SHARED_PREFERENCES_INDEX_SERVER_URL, samsungAppsUrl);
        
        // A null date stays null, so the key is removed rather than stored as a formatted string.
        String lastRequestedDateString = null;
        if(lastRequestedDate != null) {
        	lastRequestedDateString = Util.initSimpleDateFormat().format(lastRequestedDate);
        }
        editor.putString(SHARED_PREFERENCES_INDEX_LAST_REQUESTED_DATE, lastRequestedDateString);
        
        // commit writes synchronously, so the values are saved before this method returns.
        editor.commit();
    }
    
    /**
     * Passing null for all six values removes every stored key, so each getter returns null
     * afterwards.
     */
    public static void cleanSharedPreferences(Context context) {
    	storeSharedPreferences(context, null, null, null, null, null, null);
    }
}
