/*
 * Reacts to a connectivity broadcast. When connectivity is present and the application is enabled
 * in preferences, it reruns deferred GCM registration or id sending, as the GCMUtilities flags
 * request, and then starts SendStatusService.
 */
package br.org.elmetec.b2xmobile.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import br.org.elmetec.b2xmobile.gcm.GCMUtilities;
import br.org.elmetec.b2xmobile.model.DeviceInfo;
import br.org.elmetec.b2xmobile.service.SendStatusService;
import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// If the extra is absent it defaults to false, so a broadcast without it is treated as
		// connected.
		boolean turnOff = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		Logger.log("ConnectionChangeReceiver::onReceive. Internet connection turnOff: " + turnOff);
		
		if (!turnOff) {
			if(B2XPreferences.isApplicationEnabled(context)) {
				
				if(GCMUtilities.isRetryRegisterWhenHasInternetConnection()) {
					
					// Register device
					GCMUtilities.registerGCM(context);
					// Cleared right after registerGCM is called, so one reconnect triggers one
					// registration attempt. A later retry needs the flag set again.
					GCMUtilities.setRetryRegisterWhenHasInternetConnection(false);
				}
				
				if(GCMUtilities.isRetrySendGCMId()) {
					
					DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
					// This method does not reset the send flag, so it keeps whatever value
					// sendDeviceGCMId leaves.
					GCMUtilities.sendDeviceGCMId(context, deviceInfo);
				}
				
				// Start the status sending service
				Intent serviceIntent = new Intent(context, SendStatusService.class);
				// Started on every connected broadcast while the application is enabled, whether
				// or not either retry flag was set.
				context.startService(serviceIntent);
			}
		}
	}

}
