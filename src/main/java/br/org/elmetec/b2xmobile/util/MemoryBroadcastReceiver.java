package br.org.elmetec.b2xmobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.B2XApp;
import br.org.elmetec.b2xmobile.ui.UiUtils;

/**
 * Keeps what the storage and SIM card broadcasts tell in the preferences and the application flags.
 */
public class MemoryBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		B2XPreferences preferences = new B2XPreferences(context);

		if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
			preferences.setDeviceStorageLow(true);
		} else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
			preferences.setDeviceStorageLow(false);
		} else if (UiUtils.EXTRA_SIM_CARD_AND_AIRPLANE_MODE_STATE.equals(action)) {
			// With a SIM card back or airplane mode off, a later loss is notified again.
			boolean noSimCard = !intent.getBooleanExtra(UiUtils.EXTRA_SIM_CARD_AND_AIRPLANE_MODE_STATE, true);
			preferences.setNotificationStatusSIMCard(noSimCard);
			B2XApp.getInstance().setShowingNotificationSatusSIMCardOrAirPlaneMode(noSimCard);
			B2XApp.getInstance().sethowActivityErrorMessageSIMCard(noSimCard);
		}
	}
}
