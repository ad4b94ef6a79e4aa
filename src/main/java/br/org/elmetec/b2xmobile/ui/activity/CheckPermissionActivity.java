/*
 * Gates entry to the app on runtime permissions. On API 23 and above it asks CheckPermission to
 * verify permissions, then either hands off to MainActivity or shows the explanation and the
 * close/settings buttons; below API 23 it hands off at once. If the user opens the app's details
 * settings, a flag set before leaving makes onResume run the check again on return. Results from
 * the system permission request are re-verified through PermissionsUtil, and
 * launchPermissionsActivity lets other code open this screen from any Context.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.permissions_util.CheckPermission;
import br.org.elmetec.b2xmobile.permissions_util.PermissionsUtil;
import br.org.elmetec.b2xmobile.util.AppManager;

import java.util.List;

public class CheckPermissionActivity extends Activity {

	private static final int REQUEST_PERMISSIONS = 1;
	private static final String PACKAGE_URI = "package:";
	/**
	 * Only openSettingsScreen sets this and only onResume clears it. A return from settings
	 * therefore triggers one re-check, while ordinary resumes, such as after the system permission
	 * dialog closes, do not.
	 */
	private boolean mRequestSettings = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.check_permission_layout);
		
		//Close 
		findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		//Settings
		findViewById(R.id.bt_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSettingsScreen();
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//Check permisions
			checkPermission();
		} else {
			//Before API 23 there are no runtime permissions, so go on directly.
			startNormalFlow();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mRequestSettings) {
			// Cleared before checking, so later resumes skip the check unless settings is opened
			// again.
			mRequestSettings = false;
			checkPermission();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSIONS: {
				// The grantResults array is not read. PermissionsUtil reports which permissions
				// are still denied, and an empty list means every permission is granted.
				List<String> deniedPermissions = PermissionsUtil.verifyPermissions(this);
				if (deniedPermissions.size() == 0) {
					startNormalFlow();
					break;
				} else {
					handlerWithPermissions(deniedPermissions);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	private void handlerWithPermissions(final List<String> deniedPermissions) {

		if (deniedPermissions.size() > 0) {
			showButtons();
		}
	}

	
	/**
	 * The main activity component is enabled through AppManager before it is started. CLEAR_TOP
	 * reuses a MainActivity already in the task, and finish drops this screen so Back does not
	 * return to it.
	 */
	private void startNormalFlow() {
		AppManager.enableMainActivity(this);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void checkPermission() {
		// A true result means the app can continue. On false the buttons are shown, and a later
		// result arriving with REQUEST_PERMISSIONS is handled in onRequestPermissionsResult.
		boolean isValid = CheckPermission.getInstance().verifyAndSetPermissions(this, false);
		if (isValid) {
			startNormalFlow();
		} else {
			showButtons();
		}
	}

	public static void launchPermissionsActivity(Context context) {
		Intent intent = new Intent(context, CheckPermissionActivity.class);
		// NEW_TASK is required because the given Context may not be an Activity, for example a
		// service or receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	
	/**
	 * Open Settings Screen.
	 */
	private void openSettingsScreen() {
		// Set before leaving so that onResume re-checks permissions when the user comes back from
		// settings.
		mRequestSettings = true;
		// Builds a URI of the form "package:" plus this app's package name, so the settings page
		// opened is this app's details page.
		Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse(PACKAGE_URI + getPackageName()));
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myAppSettings);
	}

	/**
	 * Replaces the "verifying" text with the permission message and the row holding the close and
	 * settings buttons.
	 */
	private void showButtons() {
		findViewById(R.id.tv_verifying_permissions).setVisibility(View.GONE);
		findViewById(R.id.tv_permission_message).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_buttons).setVisibility(View.VISIBLE);
	}

}
