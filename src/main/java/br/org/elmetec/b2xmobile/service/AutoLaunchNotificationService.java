/*
 * Drives a queue of apps waiting to be auto-launched, stored in preferences, and shows a
 * notification for one app at a time: the head of the queue. Each start reloads the queue. If the
 * intent carries IS_INTENT_NOTIFICATION, the head app is launched, or a toast is shown when it is
 * not installed; then the head is removed, the queue is saved and the notification is cancelled.
 * After that, if the queue is still non-empty, a notification is posted for the new head and its
 * package name is saved for the next tap. Handling the tap before posting is what moves the queue
 * forward one app per tap.
 */
package br.org.elmetec.b2xmobile.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import br.org.elmetec.b2xmobile.R;
import br.org.elmetec.b2xmobile.model.Application;
import br.org.elmetec.b2xmobile.ui.activity.ResultActivity;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Constant;
import br.org.elmetec.b2xmobile.util.Utils;

import java.util.LinkedList;

public class AutoLaunchNotificationService extends Service {

	public final static String IS_INTENT_NOTIFICATION = "is_intent_notication";
	private final static int REQUEST_CODE = 1;

	/**
	 * Reloaded from preferences on every start; changes reach storage only through
	 * setApplicationAutoLaunchList.
	 */
	private LinkedList<Application> applicationAutoLaunchList;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			super.onStartCommand(intent, flags, startId);

			applicationAutoLaunchList = B2XPreferences.getApplicationAutoLaunchList(this);

			verifyCurrentNotification(intent);

			// With an empty or missing queue no new notification is posted.
			if((applicationAutoLaunchList != null) && (applicationAutoLaunchList.size() > 0)) {
				createNotificationsToApplicationsLaunch(intent);
			}

		}

		// If the process is killed, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * This private method creates the notification for the first application
	 * waiting to be launched.
	 *
	 * @param intent Intent
	 */
	private void createNotificationsToApplicationsLaunch(Intent intent) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
												  .setSmallIcon(R.drawable.cw4_white)
												  .setContentTitle(getString(R.string.app_name))
												  .setContentText(getString(R.string.auto_launch_description,applicationAutoLaunchList.getFirst().getName()))
												  .setAutoCancel(true)
												  .setOngoing(true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		Intent it = new Intent(this, ResultActivity.class);
		stackBuilder.addNextIntent(it);

		// The pending intent can be used once, and posting again replaces the extras of an
		// existing one with the same request code.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(REQUEST_CODE, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// A fixed ID, so each new notification replaces the previous one and only one is shown at
		// a time.
		mNotificationManager.notify(Constant.AUTO_LAUNCH_NOTIFICATION_ID, mBuilder.build());

		// Saved so that the tap handler can check whether this package is installed.
		B2XPreferences.setPackageNameCurrentNotification(this, applicationAutoLaunchList.getFirst().getPackageName());
	}

	/**
	 * Handles a tap on the current notification: launches the pending
	 * application if installed and removes it from the queue.
	 *
	 * @param intent Intent
	 */
	private void verifyCurrentNotification(Intent intent) {
		if(intent.hasExtra(IS_INTENT_NOTIFICATION)) {
			// This checks the saved package but launches the queue's head; the two match as long
			// as the queue has not changed since the notification was posted.
			if(!Utils.verifyApplicationIsInstalled(this, B2XPreferences.getPackageNameCurrentNotification(this))) {
				Toast.makeText(AutoLaunchNotificationService.this, this.getResources().getString(R.string.application_auto_launch_error), Toast.LENGTH_LONG).show();
			} else {
				Intent resultIntent = getPackageManager().getLaunchIntentForPackage(applicationAutoLaunchList.getFirst().getPackageName());
				startActivity(resultIntent);
			}
			// The head is removed whether or not it launched, so an app that failed is not offered
			// again.
			applicationAutoLaunchList.remove(0);
			B2XPreferences.setApplicationAutoLaunchList(applicationAutoLaunchList, this);
			NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(Constant.AUTO_LAUNCH_NOTIFICATION_ID);
		} 
	}

}
