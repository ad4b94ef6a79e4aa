/*
 * Stand-in for the GCM client library (com.google.android.gcm): the members the app calls. The
 * messaging server is not rebuilt: register and unregister answer at once, with the broadcast that
 * the library's service would send, so the outcome reaches the app's GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// Only the API level is checked in this stub; the library also throws when the Google
		// Services Framework package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = registrationIntent(context);
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			intent.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		} else {
			intent.putExtra(EXTRA_REGISTRATION_ID, senderIds[0] + ":" + UUID.randomUUID());
		}
		context.sendBroadcast(intent);
	}

	public static void unregister(Context context) {
		context.sendBroadcast(registrationIntent(context).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static String getRegistrationId(Context context) {
		// This stub compares no stored app version; the library returns an empty id once the app's
		// version code has changed.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static Intent registrationIntent(Context context) {
		return new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName());
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
