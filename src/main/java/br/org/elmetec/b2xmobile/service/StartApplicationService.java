/*
 * Opens the main UI once the device is online and the setup wizard has finished. Each start
 * cancels the pending check alarm, then either re-arms it (for an APP_RECEIVER start) or checks
 * now. While a condition is missing the alarm is set again, so the check repeats until both hold.
 * When the application is enabled, an update check runs first, and CheckPermissionActivity opens
 * unless the update is mandatory.
 */
package br.org.elmetec.b2xmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.org.elmetec.b2xmobile.ui.activity.CheckPermissionActivity;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.OnUpdateListener;
import br.org.elmetec.b2xmobile.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StartApplicationService extends Service {
	private boolean inProgress;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utils.scheduleService(this, false, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, StartApplicationService.class);
		if (intent != null) {
			super.onStartCommand(intent, flags, startId);
			// A start carrying APP_RECEIVER only defers the check by 30 s instead of running it
			// now.
			if (intent.hasExtra(ApplicationManagerService.APP_RECEIVER)) {
				Utils.scheduleService(this, true, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, StartApplicationService.class);
			} else {
				verifyConnectionAndStartApplication();
			}
		}
		stopSelf();
		// Sticky, so the system may restart the service; a restart brings a null intent, which
		// skips both branches above.
		return START_STICKY;
	}

	private void verifyConnectionAndStartApplication() {
		// Set on every normal exit, early returns included; the finally re-arms the alarm only
		// when an exception escaped first.
		boolean value = false;
		try {
			/*
			 * Check to see if has connection to start application
			 */
			if (!Utils.hasInternetConnection(this) || !hasFinishedInitialSetup()) {
				Utils.scheduleService(this, true, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, StartApplicationService.class);
				value = true;
				return;
			}
			
			if (inProgress) {
				value = true;
				return;
			}
			
			if (B2XPreferences.isApplicationEnabled(this)) {
				Utils.checkUpdatesAndStartApplication(getApplicationContext(), new OnUpdateListener() {
					
					@Override
					public void onHasUpdate(boolean isMandatory) {
						// A mandatory update keeps the application closed; otherwise the UI opens.
						if (!isMandatory) {
							showApplication();
						} 
					}
					
					@Override
					public void onHasNotUpdate() {
						showApplication();
					}
				});
			}
			stopSelf();
			value = true;
		} finally {
			if(!value) {
				Logger.log("Cannot execute try correctly (StartApplicationService - onStartCommand - schedule again...");
				Utils.scheduleService(this, true, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, StartApplicationService.class);
			}
		}
	}

	private void showApplication() {
		inProgress = true;
		Logger.log(getClass().toString() + ":: start application");
		Intent it = new Intent(StartApplicationService.this, CheckPermissionActivity.class);
		// Needed because startActivity is called from a service, not from an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);

		inProgress = false;
	}

	/**
	 * Reads persist.sys.setupwizard through the hidden SystemProperties class by reflection and
	 * treats setup as done when the value contains FINISH. Any reflection failure is logged and
	 * returns false, which defers the start to the next alarm.
	 */
	private boolean hasFinishedInitialSetup() {
		boolean ret = false;

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// The method is static, so the receiver passed to invoke is ignored.
			String initialSetupStatus = (String) get.invoke(c, "persist.sys.setupwizard");

			if (initialSetupStatus != null && initialSetupStatus.contains("FINISH")) {
				ret = true;
			}
		} catch (ClassNotFoundException e) {
			Logger.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			Logger.error(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			Logger.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Logger.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			Logger.error(e.getMessage(), e);
		}
		
		return ret;
	}
}
