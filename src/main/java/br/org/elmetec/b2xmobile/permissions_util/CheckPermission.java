package br.org.elmetec.b2xmobile.permissions_util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.List;

import br.org.elmetec.b2xmobile.ui.activity.CheckPermissionActivity;

/**
 * Checks the runtime permissions. When some are denied it asks for them from an Activity, or sends
 * the user back to CheckPermissionActivity when asked to.
 */
public class CheckPermission {

	/** The request code that CheckPermissionActivity.onRequestPermissionsResult handles. */
	private static final int REQUEST_PERMISSIONS = 1;
	private static CheckPermission instance;

	public static synchronized CheckPermission getInstance() {
		if (instance == null) {
			instance = new CheckPermission();
		}
		return instance;
	}

	/**
	 * @param launchPermissionsActivity true to open CheckPermissionActivity when a permission is
	 *            denied, false to ask for the denied ones when the context is an Activity.
	 * @return true when every runtime permission is granted.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean verifyAndSetPermissions(Context context, boolean launchPermissionsActivity) {
		List<String> denied = PermissionsUtil.verifyPermissions(context);
		if (denied.isEmpty()) {
			return true;
		}
		if (launchPermissionsActivity) {
			CheckPermissionActivity.launchPermissionsActivity(context);
		} else if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			((Activity) context).requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_PERMISSIONS);
		}
		return false;
	}
}
