/*
 * Hides or restores CheckPermissionActivity by switching its enabled state through PackageManager,
 * and records the same choice in the stored application-enabled flag. Disabling also clears the
 * stored notification flag and calls Utils.cancelNotification before the component change.
 * enableMainActivity only enables MainActivity and writes no preference.
 */
package br.org.elmetec.b2xmobile.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import br.org.elmetec.b2xmobile.ui.activity.CheckPermissionActivity;
import br.org.elmetec.b2xmobile.ui.activity.MainActivity;

public class AppManager {

	public static void disableApp(Context context){

		Logger.log("AppManager::disableApp"); 
		
		B2XPreferences.setNotification(context, false);

		Utils.cancelNotification(context);
		
		B2XPreferences.setApplicationEnabled(context, false);

		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, CheckPermissionActivity.class);
		// DONT_KILL_APP keeps the calling process alive, so the caller can keep running after the
		// activity is disabled.
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

	}

	public static void enableApp(Context context){

		Logger.log("AppManager::enableApp"); 
		B2XPreferences.setApplicationEnabled(context, true);
		PackageManager packageManager = context.getPackageManager();

		ComponentName  componentName = new ComponentName(context, CheckPermissionActivity.class);
		// The notification flag cleared by disableApp is not set back here.
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

	}

	public static void enableMainActivity(Context context){

		Logger.log("AppManager::enableMainActivity"); 

		PackageManager packageManager = context.getPackageManager();
		ComponentName componentName = new ComponentName(context, MainActivity.class);
		packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);


	}

}
