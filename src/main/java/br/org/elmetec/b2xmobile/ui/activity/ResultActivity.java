/*
 * Has no UI: on creation it starts AutoLaunchNotificationService with the "is_intent_notication"
 * extra set to true, then finishes at once.
 */
package br.org.elmetec.b2xmobile.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.org.elmetec.b2xmobile.service.AutoLaunchNotificationService;

/**
 * Result Activity.
 * 
 */
public class ResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Start Notification Service and send a notification.
		Intent intent = new Intent(this, AutoLaunchNotificationService.class);
		intent.putExtra("is_intent_notication", true);
		startService(intent);

		finish();
	}
}
