/*
 * Shows an error message whose string resource id comes from an intent extra, with a generic error
 * as the default. When HIDE_APPLICATION is true, it also clears the SIM-card error flag, marks the
 * repository for clearing and disables the app, and exiting then simply finishes instead of
 * opening the quit dialog. While resumed, it listens for the SIM card and airplane mode broadcast
 * and moves on to the app list when ShowAppListState allows. onStop saves the current state in
 * MachineState, and onStart checks for updates only if that state is unchanged.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.service.SoftwareUpdateService;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.state.MachineState;
import br.org.elmetec.b2xmobile.ui.activity.state.ShowAppListState;
import br.org.elmetec.b2xmobile.util.AppManager;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Utils;

/**
 * This Activity is used in different parts in the application.
 * 
 */
public class MessageErrorActivity extends BasicActvity {

	public static final int SIM_CARD_ABSENT_OR_AIRPLANE_MODE_ON = 1;

	private BroadcastReceiver simCard;
	private boolean hideApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_error);

		Bundle extra = getIntent().getExtras();

		// This is a string resource id, not text, so it is passed to setText(int) below.
		int msg = extra.getInt(UiUtils.EXTRA_MESSAGE, R.string.txt_any_error);

		if (extra.containsKey(UiUtils.HIDE_APPLICATION)) {
			hideApplication = extra.getBoolean(UiUtils.HIDE_APPLICATION, false);
		}

		if (hideApplication) {
			B2XApp.getInstance().sethowActivityErrorMessageSIMCard(false);
			B2XApp.getInstance().setClearRepository(true);
			AppManager.disableApp(MessageErrorActivity.this);
		}

		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtMessage.setText(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();

		B2XPreferences preferences = new B2XPreferences(this);

		boolean ignore = getIntent().getBooleanExtra(UiUtils.EXTRA_IGNORE_UPDATES, false);

		// Updates are checked only when the stored state equals the one saved at the last onStop,
		// that is, when the wizard has not moved on since this screen was left.
		if (!ignore && preferences.getState() == MachineState.getInstance().getActivityStopState()) {
			// Check updates.
			Intent service = new Intent(this, SoftwareUpdateService.class);
			startService(service);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		B2XPreferences preferences = new B2XPreferences(this);
		// Saved here so that the next onStart can compare it with the current state.
		MachineState.getInstance().setActivityStopState(preferences.getState());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new receiver is created on each resume and unregistered in onPause, so only one is
		// registered at a time.
		simCard = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {

				// When ShowAppListState cannot run yet, the broadcast is ignored and this screen
				// stays open.
				if (ShowAppListState.getInstance().canExecute(MessageErrorActivity.this)) {
					Intent serviceIntent = new Intent(context, UserApplicationListActivity.class);

					serviceIntent.putExtra(UiUtils.EXTRA_IGNORE_UPDATES, false);
					startActivity(serviceIntent);
					finish();
				}

			}
		};

		IntentFilter intentFilter = new IntentFilter(UiUtils.EXTRA_SIM_CARD_AND_AIRPLANE_MODE_STATE);

		registerReceiver(simCard, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (simCard != null) {
			Utils.unregisterReceiver(this, simCard);
		}
	}

	public void onClickFinish(View view) {
		// The FINISH_ALL_ACTIVYTY result is set before exiting, whichever way exitApplication
		// goes.
		setResult(Utils.FINISH_ALL_ACTIVYTY);
		exitApplication();
	}

	private void exitApplication() {
		// An app that is already hidden just closes this screen. Otherwise the user is asked
		// through the quit dialog.
		if (hideApplication) {
			finish();
		} else {
			UiUtils.dialogQuitMyAppsWizard(this);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Utils.FINISH_ALL_ACTIVYTY);
		exitApplication();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean val = true;
		switch (item.getItemId()) {
		case R.id.actionbar_help:
			UiUtils.createInfoDialog(this);
			break;
		default:
			val = super.onOptionsItemSelected(item);
			break;
		}
		return val;
	}
}
