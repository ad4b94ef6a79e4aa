/*
 * On every broadcast it receives, it clears the pending-update flag, and it marks an update as
 * installed only while B2XPreferences reports the application as enabled.
 */
package br.org.elmetec.b2xmobile.samsungapps.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.org.elmetec.b2xmobile.util.B2XPreferences;
import br.org.elmetec.b2xmobile.util.Logger;

public class ApplicationPackageReplacedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (B2XPreferences.isApplicationEnabled(context)) 
		{
			B2XPreferences.setUpdateInstalled(context, true);
			Logger.log("PackageReplacedReceiver::onReceive Application updated, returning to DEFAULT_STATE");				
		}
		
		B2XPreferences.setHasUpdate(context, false);		
	}
}
