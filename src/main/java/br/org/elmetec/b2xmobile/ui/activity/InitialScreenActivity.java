/*
 * Runs the first step of the wizard. It shows the welcome title and a scrollable message, and
 * starts SoftwareUpdateService unless the intent asks to ignore updates. Next hands control to the
 * MachineState singleton, while Later and Back both open the quit dialog. If the screen stops
 * without Next having been pressed, and both the inherited startTimerOrShowNotification flag and
 * the app's allowOperationOnStop flag are on, it posts a notification. For B2B devices it then
 * also reports a SKIP status and sets the auto-start timer.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.service.SoftwareUpdateService;
import br.org.elmetec.b2xmobile.ui.UiUtils;
import br.org.elmetec.b2xmobile.ui.activity.state.MachineState;
import br.org.elmetec.b2xmobile.util.Utils;

/**
 * The initial screen activity of the step wizard.
 * 
 */
public class InitialScreenActivity extends BasicActvity {

	public static final String CANCEL_ALARM = "cancel_alarm";
	public static final String TIME_CLICK = "time_click";

	/**
	 * Becomes true when Next is pressed, so moving forward in the wizard is not treated as leaving
	 * it in onStop.
	 */
	private boolean clickNext;
	private TextView textTitle;
	private TextView textMessage;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initial_screen);
		clickNext = false;
		textTitle = (TextView) findViewById(R.id.title_tou);
		textMessage = (TextView) findViewById(R.id.txtMessage);
		
		// Without a movement method, a TextView does not scroll text that is taller than the view.
		textMessage.setMovementMethod(new ScrollingMovementMethod());

		textTitle.setText(R.string.welcome_title);
		
		boolean ignore = getIntent().getBooleanExtra(UiUtils.EXTRA_IGNORE_UPDATES, false);

		if (!ignore) {
			// Check updates.
			Intent service = new Intent(this, SoftwareUpdateService.class);
			startService(service);
		}
	}



	public void onClickLater(View view) {
		UiUtils.dialogQuitMyAppsWizard(this);
	}


	@Override
	protected void onStop() {
		if (!clickNext && startTimerOrShowNotification && B2XApp.getInstance().allowOperationOnStop()) {

			Utils.showNotification(this);

			// The skip status and the auto-start timer apply only to a known B2B device. For a
			// null deviceType only the notification is posted.
			if (deviceType != null && deviceType.isB2B()) {

				Utils.sendStatusServer(this, SendStatusService.SKIP);

				Utils.setAutoStartTimer(this);
			}
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		UiUtils.dialogQuitMyAppsWizard(this);
	}
	

	public void onClickNext(View view) {
		// Set before update so that the onStop caused by the next screen skips the notification.
		clickNext = true;
		MachineState.getInstance().update(this);
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The help item is handled here and reports true. All other items fall through to the
		// superclass.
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
