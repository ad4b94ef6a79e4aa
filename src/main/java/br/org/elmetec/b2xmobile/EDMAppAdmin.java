/*
 * Receives device administration callbacks for enabling, disabling and password change, failure
 * and success, and only writes a tagged log line for each, without keeping state or acting on the
 * context or intent.
 */
package br.org.elmetec.b2xmobile;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.util.Logger;

public class EDMAppAdmin extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		Logger.log("EDM_TEST::onEnabled");
		
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		Logger.log("EDM_TEST::onDisabled");
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		Logger.log("EDM_TEST::onPasswordChanged");
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		Logger.log("EDM_TEST::onPasswordFailed");

	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		Logger.log("EDM_TEST::onPasswordSucceeded");
	}
	



}
