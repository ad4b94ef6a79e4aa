/*
 * Lists the permissions this app's manifest requests that are dangerous and not yet granted:
 * verifyPermissions reads the requested names from the app's own package info and keeps each one
 * isRuntimePermission accepts and the context lacks.
 */
package br.org.elmetec.b2xmobile.permissions_util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

import br.org.elmetec.b2xmobile.util.Logger;

/**
 * Lists the runtime permissions that the manifest asks for and that are not granted.
 */
public class PermissionsUtil {

	/**
	 * Never returns null; the list is empty when all are granted or the package info cannot be
	 * read.
	 */
	public static List<String> verifyPermissions(Context context) {
		List<String> denied = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest requests none.
			if (info.requestedPermissions != null) {
				for (String permission : info.requestedPermissions) {
					if (isRuntimePermission(packageManager, permission)
							&& context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						denied.add(permission);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		}
		return denied;
	}

	private static boolean isRuntimePermission(PackageManager packageManager, String permission) {
		try {
			PermissionInfo info = packageManager.getPermissionInfo(permission, 0);
			// Masking keeps only the base level, so extra flag bits cannot hide a dangerous
			// permission.
			return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
		} catch (PackageManager.NameNotFoundException e) {
			// A name the platform does not define is never reported as denied.
			return false;
		}
	}
}
