/*
 * Runs a software update check on a background thread, skipping the start if a check is already
 * running. The thread fetches the device type from Repository and passes the server and installed
 * versions to Utils.manageUpdate. It then always broadcasts UPDATE_CHECK_ACTION and stops the
 * service.
 */
package br.org.elmetec.b2xmobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import br.org.elmetec.b2xmobile.model.DeviceType;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;
import br.org.elmetec.b2xmobile.util.Repository;
import br.org.elmetec.b2xmobile.util.Utils;

public class SoftwareUpdateService extends Service {
	/**
	 * Volatile because the worker clears it while onStartCommand reads it on the main thread; it
	 * stops a second start from launching a parallel check.
	 */
	private volatile boolean inProgress;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!inProgress) {
			inProgress = true;
			(new CheckUpdates()).start();
		}
		
		return intent == null ? START_STICKY : super.onStartCommand(intent, flags, startId);
	}

	class CheckUpdates extends Thread {
		@Override
		public void run() {
			Context ctx = SoftwareUpdateService.this;
			Intent intent = new Intent(Utils.UPDATE_CHECK_ACTION);
			try {
				Logger.log("SoftwareUpdateService::run->Check for updates...");

				DeviceType dt = Repository.getDeviceType();
				
				// Returning here still runs the finally block, so listeners get the broadcast even
				// when no update data exists.
				if(dt == null || dt.getVersion() == null || dt.getUrl() == null) {
					return;
				}
				
				// A non-numeric version throws NumberFormatException, which the catch turns into
				// "no update".
				int serverVersion = Integer.parseInt(dt.getVersion());
				int currentVersion = Utils.currentVersion(ctx);

				Logger.log("Server: " + serverVersion);
				Logger.log("Current: " + currentVersion);

				String urlDownload = dt.getUrl();
				Logger.log("Update download url: " + urlDownload);
				
				Utils.manageUpdate(ctx, intent, dt, serverVersion, currentVersion, null);
			} catch (Throwable e) {
				B2XPreferences.setHasUpdate(ctx, false);
				Logger.log("SoftwareUpdateService::run->Error..."+e.getMessage());
				Logger.error(e);
			} finally {
				inProgress = false;
				sendBroadcast(intent);
				stopSelf();
			}
		}
	}
}
