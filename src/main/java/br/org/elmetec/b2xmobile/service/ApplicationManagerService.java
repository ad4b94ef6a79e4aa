/*
 * Periodic service that, when the device is online, fetches the device type and the app list on a
 * background thread and then enables or disables the app and starts follow-up work. Each start
 * reschedules itself. A start with APP_RECEIVER only reschedules. Without a connection it
 * reschedules again, and with one it spawns the download unless one is already running. The
 * volatile inProgress flag is shared between onStartCommand and the download thread and is cleared
 * only on the success path. Failures of the download go through handleException, which reschedules
 * the service.
 */
package br.org.elmetec.b2xmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.org.elmetec.b2xmobile.model.ApplicationList;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.network.RequestManager;
import br.org.elmetec.b2xmobile.network.Response;
import br.org.elmetec.b2xmobile.util.AppManager;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class ApplicationManagerService extends Service {

	public final static String APP_RECEIVER = "app_receiver";

	private volatile boolean inProgress;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Runs on every start, even with a null intent, and before the branch-specific scheduling
		// below, which passes true.
		Utils.scheduleService(this, false, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, ApplicationManagerService.class);

		if (intent != null) {

			super.onStartCommand(intent, flags, startId);

			if(intent.hasExtra(APP_RECEIVER)) {
				Utils.scheduleService(this, true, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, ApplicationManagerService.class);
			} else {
				boolean value = false;
				try {
					if(Utils.hasInternetConnection(this)) {
						// A start that arrives while a download thread is still running does
						// nothing more here.
						if(!inProgress) {
							inProgress = true;
							new Thread() {
								@Override
								public void run() {
									downloadDeviceType();
								}
							}.start();
						}
					}
					// Schedule again
					else {
						Utils.scheduleService(this, true, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, ApplicationManagerService.class);
					}

					value = true;


				}
				finally
				{
					// value stays false only if the try block threw; the service is then
					// rescheduled before the exception propagates.
					if (!value) {
						Logger.log("Cannot execute try correctly (ApplicationManagerService - onStartCommand - schedule again...");
						Utils.scheduleService(this, true, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, ApplicationManagerService.class);
					}
				}
			}
		}
		// The download thread keeps running after this call, and it calls stopSelf again when it
		// succeeds.
		stopSelf();

		return START_STICKY;
	}


	private void downloadDeviceType() {

		Logger.log(getClass().toString()+"::deviceLoader");
		RequestManager request = new RequestManager(this);
		boolean error = true;
		boolean hasUpdate = false;

		int serverVersion = 0;
		int currentVersion = 0;


		try {
			DeviceType deviceType = null;
			DeviceInfo deviceInfo = DeviceInfo.getInstance(this);
			Logger.log("ApplicationManagerService.downloadDeviceType() | request.getDeviceType");
			Response<DeviceType> deviceTypeResult = request.getDeviceType(deviceInfo);

			// A null response leaves deviceType null, so neither update checks nor the app list
			// fetch below happen.
			if(deviceTypeResult != null) {
				deviceType = deviceTypeResult.getResult();
				Repository.setDeviceType(deviceTypeResult.getResult());
			}


			// Updates are checked only after boot completes; otherwise hasUpdate stays false and
			// both versions stay 0.
			if(B2XPreferences.isBootCompleted(this)) {
				if(deviceType != null && deviceType.getVersion() != null && deviceType.getUrl() !=null) {
					hasUpdate = Utils.hasUpdate(this, deviceType);
					// The server version string must hold an integer, for example "12" becomes 12.
					serverVersion = Integer.parseInt(deviceType.getVersion());
					currentVersion = Utils.currentVersion(this);
				} else {
					B2XPreferences.setHasUpdate(this, false);
				}
			}


			// The list is fetched when the device is B2B or B2C with no update pending, or when a
			// pending update is not mandatory. hasUpdate can only be true when deviceType was
			// non-null above, so isMandatory() is reached with an object. A mandatory update skips
			// the list.
			if((deviceType != null && (deviceType.isB2B()||deviceType.isB2C()) && !hasUpdate) || (hasUpdate && !deviceType.isMandatory())) {
				Response<ArrayList<ApplicationList>> appList = request.getApplicationList(deviceInfo);

				if(appList != null) {
					List<ApplicationList> responseAppList = appList.getResult();
					Repository.setAppList(responseAppList, this);
				}
			}

			// Reached only if every request and step above finished without a caught exception.
			error = false;

		} catch (ConnectTimeoutException e) {
			handleException(e);
			Logger.error(e);
		} catch (JSONException e) {
			handleException(e);
			Logger.error(e);
		} catch (ClientProtocolException e) {
			handleException(e);
			Logger.error(e);
		} catch (IOException e) {
			handleException(e);
			Logger.error(e);
		} catch (JsonSyntaxException e) {
			handleException(e);
			Logger.error(e);
		} catch (IllegalStateException ie) {
			handleException(ie);
			Logger.error(ie);
		}

		// Only this success path updates the app state, clears inProgress and stops the service.
		if (!error) {
			hideShowIcon(hasUpdate, serverVersion, currentVersion);
			inProgress = false;
			stopSelf();
		}
	}

	/**
	 * Reads the device type stored by the download rather than taking it as a parameter. The app
	 * is kept enabled when there is a customization or an update, and disabled after boot when
	 * there is neither.
	 */
	private void hideShowIcon(boolean hasUpdate, int serverVersion, int currentVersion) {
		DeviceType deviceType = Repository.getDeviceType();

		if (deviceType != null) {

			Logger.log(getClass().toString() + ":DeviceType is not null");
			B2XPreferences prefs = new B2XPreferences(this);

			if (B2XPreferences.isApplicationEnabled(this)) {

				Logger.log("ApplicationManagerService:: Application is enabled");
				if (deviceType.hasCustomization() || hasUpdate) {
					if (B2XPreferences.isBootCompleted(this)) {
						AppManager.enableApp(this);

						// In the default state it hands off to StartApplicationService, passing
						// the APP_RECEIVER extra.
						if (prefs.getState() == B2XPreferences.DEFAULT_STATE) {
							Intent startApplication = new Intent(this, StartApplicationService.class);
							startApplication.putExtra(ApplicationManagerService.APP_RECEIVER, true);
							startService(startApplication);
						} else if (B2XPreferences.isBootCompleted(this)) {
							// Clears the boot flag, so this branch and the disable branch below
							// run at most once per boot.
							B2XPreferences.setBootCompleted(this, false);
							// A B2B device whose mandatory apps are not all installed and whose
							// customization is not complete starts the auto-start timer. Any other
							// device broadcasts an update check carrying the server and current
							// versions.
							if ((deviceType.isB2B()) &&
									 (!(B2XPreferences.isAllMandatoryInstalled(this))) &&
									 (deviceType.getCustomizationStatus() != SendStatusService.CONFIG_COMPLETE)) {
								Utils.setAutoStartTimer(this);
							} else {
								Intent intent = new Intent(Utils.UPDATE_CHECK_ACTION);
								Utils.manageUpdate(this, intent, deviceType, serverVersion, currentVersion, null);
								sendBroadcast(intent);
							}
						}
					}


				} else {
					if (B2XPreferences.isBootCompleted(this)) {
						Logger.log("ApplicationManagerService:: Boot completed, no customization or no update => disable application");
						B2XPreferences.setBootCompleted(this, false);
						AppManager.disableApp(this);
					}
				}

			} else {
				Logger.log("ApplicationManagerService:: Application is disabled");
			}

		} else {
			Logger.log(getClass().toString() + ": stop service");
		}
	}

	/**
	 * The exception itself is not used; every failure just reschedules the next run.
	 */
	private void handleException(Exception e) {
		Utils.scheduleService(this, true, Utils.CHECK_CONNECTION_INTERVAL_MILLIS, ApplicationManagerService.class);
	}
}
