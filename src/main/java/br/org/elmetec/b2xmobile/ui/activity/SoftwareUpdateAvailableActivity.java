/*
 * Shows an update prompt built from the launching intent, downloads the package when the user
 * agrees and hands the downloaded file to the system installer. onCreate reads the URL, mandatory
 * flag and version extras, then opens the prompt. Accepting starts DownloadUpdatesAsyncTask, whose
 * result returns through downloadCompleted, which opens the installer or a failure dialog.
 * Declining records the checkbox choice in B2XPreferences and finishes. The app-wide
 * allow-operation-on-stop flag stays off from onCreate until onDestroy.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.ui.asynctask.DownloadUpdatesAsyncTask;
import br.org.elmetec.b2xmobile.ui.asynctask.OnUpdateAvailableListener;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Utils;

import java.io.File;

public class SoftwareUpdateAvailableActivity extends BasicActvity implements OnUpdateAvailableListener {
	public static final String EXTRA_URL = "update_url";
	public static final String EXTRA_MANDATORY = "mandatory";
	public static final String EXTRA_NEW_VERSION = "new_version";

	private String apkUrl;
	private boolean mandatory;
	/**
	 * Offered version, or -1 when the extra is absent; with -1 a "don't show again" choice is not
	 * stored.
	 */
	private int newVersion;

	private static final int DIALOG_UPDATE_AVAILABLE = 1;
	private static final int DIALOG_UPDATE_FAILED = 3;

	private CheckBox chkDontShowAgain;
	/**
	 * Set once the user accepts, so onStop skips the declined-mandatory handling after an accepted
	 * download.
	 */
	private boolean click_yes = false;

	/**
	 * Shared by both prompt buttons, so which tells them apart: positive starts the download with
	 * this activity as both context and listener, and any other button records the choice and
	 * finishes.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				click_yes = true;
				DownloadUpdatesAsyncTask async = new DownloadUpdatesAsyncTask(SoftwareUpdateAvailableActivity.this,
						SoftwareUpdateAvailableActivity.this);
				async.execute(apkUrl);
			} else {
				// chkDontShowAgain is assigned when onCreateDialog builds the prompt. For a
				// mandatory update the box is hidden and stays unchecked, so this branch clears
				// the shown flag.
				if (chkDontShowAgain.isChecked()) {
					if (newVersion != -1) {
						B2XPreferences.setOptionalUpdate(SoftwareUpdateAvailableActivity.this, newVersion);
					}
				} else {
					B2XPreferences.setOptionalUpdateShowed(false, SoftwareUpdateAvailableActivity.this);
				}

				finish();

			}
		}
	};

	private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Turned off here and back on in onDestroy, so it is off for this activity's whole
		// lifetime.
		B2XApp.getInstance().setAllowOperationOnStop(false);

		apkUrl = getIntent().getStringExtra(EXTRA_URL);
		mandatory = getIntent().getBooleanExtra(EXTRA_MANDATORY, false);
		newVersion = getIntent().getIntExtra(EXTRA_NEW_VERSION, -1);

		showDialog(DIALOG_UPDATE_AVAILABLE);
		Logger.log("SoftwareUpdateAvailableActivity::onCreate->" + apkUrl);
	}

	@Override
	public void downloadCompleted(String apkFilePath) {

		Logger.log("SoftwareUpdateAvailableActivity::downloadComplete->" + apkFilePath);

		// A null path means there is no file, so the failure dialog is shown instead.
		if (apkFilePath != null) {
			// finish only takes effect after this method returns, so the installer intent below is
			// still started.
			finish();
			File apkFile = new File(apkFilePath);

			Intent it = new Intent(Intent.ACTION_VIEW);
			// Pairing the file URI with the package-archive MIME type lets the system offer its
			// installer.
			it.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

			startActivity(it);

			B2XPreferences preference = new B2XPreferences(this);

			// The disclaimer flag is reset before the state word is rewritten, so the terms are
			// cleared once per pending disclaimer.
			if (B2XPreferences.isDisclaimerToAccept(this)) {
				B2XPreferences.setDisclaimerToAccept(this, false);

				// Clear the accepted terms so they are asked for again
				int state = preference.getState();
				state = B2XPreferences.removeState(state, B2XPreferences.SAMSUNG_DISCLAIMER_ACCEPTED);
				state = B2XPreferences.removeState(state, B2XPreferences.SAMSUNG_DISCLAIMER_CHECKED);
				state = B2XPreferences.removeState(state, B2XPreferences.PARTNER_TOU_ACCEPTED);
				state = B2XPreferences.removeState(state, B2XPreferences.NOT_PARTNER_DEVICE);

				preference.setState(state);
			}

		} else {
			showDialog(DIALOG_UPDATE_FAILED);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog));

		switch (id) {
		case DIALOG_UPDATE_FAILED:
			alertDialog.setMessage(getString(R.string.msg_update_failed));
			alertDialog.setPositiveButton(getString(R.string.btn_ok), finishListener);

			break;

		// Any id other than the failure dialog builds the update prompt.
		default:
			LayoutInflater inflater = getLayoutInflater();
			View view;
			view = inflater.inflate(R.layout.update_dialog, null);
			chkDontShowAgain = (CheckBox) view.findViewById(R.id.chk_not_show_again);
			if (mandatory) {
				chkDontShowAgain.setVisibility(View.GONE);
			}
			alertDialog.setTitle(R.string.app_name).setView(view)
					.setPositiveButton(R.string.btn_download_update_yes, listener)
					.setNegativeButton(R.string.btn_download_update_no, listener);
			break;
		}

		// Cancelling either dialog, for example with back, finishes the activity.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});
		return alertDialog.create();
	}

	private void handleOperationOnBackground() {
		// Only an unaccepted mandatory update on a B2B device gets here; the auto-start timer is
		// set whether or not a status is sent.
		if (!click_yes && mandatory) {
			if (deviceType != null && deviceType.isB2B()) {

				// Report to the server unless the device already has a customization
				if (deviceType.getCustomizationStatus() != SendStatusService.CONFIG_COMPLETE
						&& deviceType.getCustomizationStatus() != SendStatusService.CONFIG_INCOMPLETE) {
					Utils.sendStatusServer(this, SendStatusService.SKIP);
				}

				Utils.setAutoStartTimer(this);
			}
		}
	}

	@Override
	protected void onStop() {
		handleOperationOnBackground();
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Restores the flag turned off in onCreate.
		B2XApp.getInstance().setAllowOperationOnStop(true);
		super.onDestroy();
	}

}
